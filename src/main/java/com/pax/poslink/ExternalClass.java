/*
 * Keeps a process-wide registry of class loaders keyed by CLASSTYPE. An ExternalClass instance
 * only pairs a loader with a type so that addExtClass can file it. getExtClass and delExtClass
 * then look up or remove the loader by type alone.
 */
package com.pax.poslink;

import java.util.HashMap;
import java.util.Map;

public class ExternalClass {
	
	public static enum CLASSTYPE{		
	    UART_CASIO_VR100,
	    UART_CASIO_VR7000,
	    BT
	};
	
	private static Map<CLASSTYPE, ClassLoader> extClass = new HashMap<CLASSTYPE, ClassLoader>();
	
	private CLASSTYPE type = null;
	private ClassLoader classLoader = null;
	
	public ExternalClass(ClassLoader classLoader, CLASSTYPE type){
		this.classLoader = classLoader;
		this.type = type;
	}	
	
	public ClassLoader getClassLoader(){
		return this.classLoader;
	}
	
	public CLASSTYPE getClassType(){
		return this.type;
	}
	
	/**
	 * Replaces any loader already stored for this type and returns the previous one, or null if
	 * there was none.
	 */
	public static ClassLoader addExtClass(ExternalClass clazz){		
		return extClass.put(clazz.getClassType(), clazz.getClassLoader()); 
	}
	
	public static ClassLoader getExtClass(CLASSTYPE type){
		return extClass.get(type);
	}
	
	public static ClassLoader delExtClass(CLASSTYPE type){
		return extClass.remove(type);
	}

}
