/* STAND-IN for a printer, a device these machines lack: makes FilePrintService known to javax.print. */
package printer;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

/**
 * Stand-in for a printer (a device these machines lack): makes FilePrintService known to
 * javax.print (through META-INF/services), so that the program's print jobs run and leave the
 * printed pages as PNG files.
 */
public class FilePrintServiceLookup extends PrintServiceLookup {
    private static final PrintService SERVICE = new FilePrintService();

    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        if (flavor != null && !SERVICE.isDocFlavorSupported(flavor))
            return new PrintService[0];
        return new PrintService[] {SERVICE};
    }

    public PrintService[] getPrintServices() {
        return new PrintService[] {SERVICE};
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        return SERVICE;
    }
}
