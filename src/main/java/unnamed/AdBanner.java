/*
 * Shows an ad image that arrives as a game event and opens that ad's web page when it is clicked.
 * The constructor registers the banner with the registry. onEvent passes a kind-26 event whose ad
 * type matches to readAd, which reads the ad id and the image bytes. If readAd gets no toolkit,
 * the bytes wait until addNotify builds the image. The first ad also adds the banner to the given
 * container.
 */
package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComponent;

public class AdBanner extends ImagePanel implements MouseListener {
    private final byte adType;
    /**
     * -1 means no ad has been read yet, so mouseClicked ignores clicks until readAd stores a real
     * id.
     */
    private int adId = -1;
    private byte[] imageData;
    /**
     * The container and constraints are used once: readAd adds the banner on the first ad and then
     * clears both, so later ads never add it again.
     */
    private JComponent container;
    private Object constraints;

    public AdBanner(AdRegistry registry, byte adType, int width, int height, JComponent container, Object constraints) {
        super(width, height);
        this.addMouseListener(this);
        this.adType = adType;
        if(registry != null)
            registry.addListener(this);
        this.container = container;
        this.constraints = constraints;
    }

    public void showImage(Image image, int adId) {
        this.adId = adId;
        this.setImage(image);
    }

    public void onEvent(GameEvent event) {
        // type 26 carries { ad type byte, data stream }; type 16 comes from the registry
        if(event.kind == 26) {
            Object[] data = (Object[])event.detail;
            if(((Byte)data[0]).byteValue() == adType) {
                readAd((DataInputStream)data[1]);
            }
        } else if(event.kind == 16) {
            ((AdRegistry)event.source).removeListener(this);
        }
    }

    private void readAd(DataInputStream stream) {
        try {
            adId = stream.readInt();
            // available() sizes the buffer to whatever follows the 4-byte id, so the stream must
            // hold only this ad's image bytes.
            byte[] data = new byte[stream.available()];
            stream.readFully(data);
            Toolkit toolkit = getToolkit();
            if(toolkit == null) {
                imageData = data;
            } else {
                setImage(toolkit.createImage(data));
            }
            if(container != null) {
                container.add(this, constraints);
                container.revalidate();
                container = null;
                constraints = null;
            }
        } catch(IOException e) {
            throw new RuntimeException();
        }
    }

    public void addNotify() {
        super.addNotify();
        // Builds an image that readAd deferred, and clears the bytes only once a toolkit is
        // present.
        if(imageData != null) {
            Toolkit toolkit = getToolkit();
            if(toolkit != null) {
                setImage(toolkit.createImage(imageData));
                imageData = null;
            }
        }
    }

    public void mouseClicked(MouseEvent event) {
        if(adId == -1)
            return;
        try {
            String url = "http://" + Config.getText("webHost") + "/servlet/ad/" + adId;
            System.err.println("URL = " + url);
            // When openUrl returns false, the same URL is passed to ResourceLoader.isAllowed.
            if(!StringTable.openUrl(url, false))
                ResourceLoader.isAllowed(new URL(url));
        } catch(MalformedURLException e) { }
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }
}
