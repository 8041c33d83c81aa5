/* STAND-IN for a printer, a device these machines lack: a print service that writes each page to a PNG file. */
package printer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Stand-in for a printer (a device these machines lack). It takes 2D print jobs (a Pageable or a
 * Printable) and renders each page at 150 dots per inch into a PNG file: the file named by the
 * system property "printer.file" (pages after the first get "-2", "-3", ... before ".png"), or a
 * new temporary file. The path of each page is written to the standard error.
 */
public class FilePrintService implements PrintService {
    private static final DocFlavor[] FLAVORS = {DocFlavor.SERVICE_FORMATTED.PAGEABLE,
        DocFlavor.SERVICE_FORMATTED.PRINTABLE};
    private static final Class[] CATEGORIES = {Copies.class, Media.class,
        OrientationRequested.class, JobName.class};
    private static final double DPI = 150;

    public String getName() {
        return "PNG file printer";
    }

    public DocPrintJob createPrintJob() {
        return new Job();
    }

    /**
     * Listeners are dropped and never called, whereas a real print service tells them of changes
     * to its attributes, such as whether it accepts jobs.
     */
    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    public PrintServiceAttributeSet getAttributes() {
        PrintServiceAttributeSet set = new HashPrintServiceAttributeSet();
        set.add(new PrinterName(getName(), null));
        set.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
        return set;
    }

    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        return category.cast(getAttributes().get(category));
    }

    public DocFlavor[] getSupportedDocFlavors() {
        return FLAVORS.clone();
    }

    public boolean isDocFlavorSupported(DocFlavor flavor) {
        return Arrays.asList(FLAVORS).contains(flavor);
    }

    public Class<?>[] getSupportedAttributeCategories() {
        return CATEGORIES.clone();
    }

    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return Arrays.asList(CATEGORIES).contains(category);
    }

    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        if (category == Copies.class)
            return new Copies(1);
        if (category == Media.class)
            return MediaSizeName.ISO_A4;
        if (category == OrientationRequested.class)
            return OrientationRequested.PORTRAIT;
        if (category == JobName.class)
            return new JobName("print", null);
        return null;
    }

    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
            AttributeSet attributes) {
        if (category == Copies.class)
            return new CopiesSupported(1, 1);
        if (category == Media.class)
            return new Media[] {MediaSizeName.ISO_A4, MediaSizeName.NA_LETTER};
        if (category == OrientationRequested.class)
            return new OrientationRequested[] {OrientationRequested.PORTRAIT, OrientationRequested.LANDSCAPE};
        return getDefaultAttributeValue(category);
    }

    /**
     * Only the category is checked, so any value passes, such as Copies(3) though the supported
     * copies run from 1 to 1; a real service checks the value too.
     */
    public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
        return isAttributeCategorySupported(attribute.getCategory());
    }

    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        if (attributes == null)
            return null;
        AttributeSet unsupported = new HashAttributeSet();
        Attribute[] all = attributes.toArray();
        for (int i = 0; i < all.length; i++)
            if (!isAttributeCategorySupported(all[i].getCategory()))
                unsupported.add(all[i]);
        return unsupported.isEmpty() ? null : unsupported;
    }

    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }

    /** Renders the pages of the document into files. */
    private class Job implements DocPrintJob {
        public PrintService getPrintService() {
            return FilePrintService.this;
        }

        public PrintJobAttributeSet getAttributes() {
            return new HashPrintJobAttributeSet();
        }

        /**
         * Job listeners are ignored and no PrintJobEvent, such as job complete, is ever sent,
         * whereas a real job reports its progress to them.
         */
        public void addPrintJobListener(PrintJobListener listener) {
        }

        public void removePrintJobListener(PrintJobListener listener) {
        }

        public void addPrintJobAttributeListener(PrintJobAttributeListener listener,
                PrintJobAttributeSet attributes) {
        }

        public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
        }

        /**
         * The request attributes are ignored: copies, media and orientation take no effect, and
         * each page is rendered once in the document's own PageFormat.
         */
        public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
            try {
                Object data = doc.getPrintData();
                for (int page = 0; ; page++) {
                    PageFormat format;
                    Printable printable;
                    if (data instanceof Pageable) {
                        Pageable pageable = (Pageable)data;
                        if (pageable.getNumberOfPages() != Pageable.UNKNOWN_NUMBER_OF_PAGES
                                && page >= pageable.getNumberOfPages())
                            return;
                        format = pageable.getPageFormat(page);
                        printable = pageable.getPrintable(page);
                    } else {
                        format = new PageFormat();
                        printable = (Printable)data;
                    }
                    if (!render(printable, format, page))
                        return;
                }
            } catch (IOException | PrinterException e) {
                throw new PrintException(e);
            }
        }

        /** Renders one page into its file; false if the document has no such page. */
        private boolean render(Printable printable, PageFormat format, int page)
                throws IOException, PrinterException {
            double scale = DPI / 72;
            BufferedImage image = new BufferedImage((int)Math.ceil(format.getWidth() * scale),
                (int)Math.ceil(format.getHeight() * scale), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Color.black);
            g.scale(scale, scale);
            int result = printable.print(g, format, page);
            g.dispose();
            if (result != Printable.PAGE_EXISTS)
                return false;
            File file = pageFile(page);
            ImageIO.write(image, "png", file);
            System.err.println("Printed page " + (page + 1) + " to " + file);
            return true;
        }

        private File pageFile(int page) throws IOException {
            String name = System.getProperty("printer.file");
            if (name == null)
                return File.createTempFile("print", ".png");
            if (page > 0)
                name = name.replaceFirst("(\\.png)?$", "-" + (page + 1) + ".png");
            return new File(name);
        }
    }
}
