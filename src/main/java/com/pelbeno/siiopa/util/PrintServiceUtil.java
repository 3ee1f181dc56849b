package com.pelbeno.siiopa.util;

import android.printservice.PrintService;

import com.pelbeno.siiopa.model.Printer;

public class PrintServiceUtil {

    /**
     * Private and never assigned here, so getFallBackPrinter always returns null.
     */
    private static Printer fallBackPrinter;

    public static Printer getFallBackPrinter() {
        return fallBackPrinter;
    }

    // No print service lookup is done; always returns null.
    public static PrintService getPrintServiceForPrinter(String printerName) {
        return null;
    }

}
