package com.pelbeno.siiopa.model.util;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

/**
 * Extends OrmLiteConfigUtil to reach its writeConfigFile helper.
 */
public class DatabaseConfigGenerator extends OrmLiteConfigUtil {

  public static void generate() {
    try {
      writeConfigFile("ormlite_config.txt");
    } catch (Exception e) {
      //failures while writing the config file are ignored
    }
  }

}
