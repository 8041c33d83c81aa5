/*
 * Opens a window with a login panel under an ad banner, and fetches the ad on a separate thread so
 * the window does not wait for the network. The worker reads an ad id and an image location from
 * an object stream and passes both to the Swing event thread, where the banner shows them. The
 * login panel starts with a listener that disposes this window; setCloseAction gives it a
 * different listener.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public class AdDialog extends AppWindow
{
    public AdDialog(AppWindow parent)
    {
        super(StringTable.getString(-382651054), parent);

        ActionListener closeAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                AdDialog.this.dispose();
            }
        };

        getContentPane().add(loginPanel = new LoginPanel(closeAction));

        // The 468 by 60 size matches the size named in the request that loadAd builds.
        bannerPanel = new AdBanner(null, (byte)0, 468, 60, null, null);
        bannerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        getContentPane().add("North", bannerPanel);

        final Toolkit toolkit = getToolkit();
        new Thread(new Runnable()
        {
            public void run()
            {
                loadAd(toolkit);
            }
        }).start();

        packRelativeTo(parent);
        setVisible(true);
    }


    public void setCloseAction(ActionListener closeAction)
    {
        loginPanel.setListener(closeAction);
    }


    /**
     * Keeps the inner area at a width to height ratio of the square root of two by growing the
     * shorter side, never shrinking one. Example: inner 400 by 400 becomes 565 by 400, and inner
     * 600 by 300 becomes 600 by 424.
     */
    public Dimension getDefaultPreferredSize()
    {
        Dimension preferred = super.getDefaultPreferredSize();
        Insets insets = getInsets();
        int width = preferred.width - (insets.left+insets.right);
        int height = preferred.height - (insets.top+insets.bottom);

        double aspect = Math.sqrt(2);
        if (width < height * aspect)
            width = (int)(height * aspect);
        else
            height = (int)(width / aspect);
        preferred.width = width + insets.left+insets.right;
        preferred.height = height + insets.top+insets.bottom;
        return preferred;
    }


    /**
     * Runs on the worker thread. The stream must hold an int ad id and then a UTF string with the
     * image URL. Any exception, such as a failed connection or a malformed URL, leaves the banner
     * as it was, and finally closes the stream in both cases.
     */
    private void loadAd(Toolkit t)
    {
        ObjectInputStream in = null;
        try
        {
            URL url = new URL("http://" + Config.getText("webHost") +
                "/servlet/adId/" + StringTable.getString(2031923656) + "-" +
                468 + "x" + 60);
            in = new ObjectInputStream
                (new BufferedInputStream(url.openConnection().getInputStream()));

            final int adId = in.readInt();
            final Image img = t.getImage(new URL(in.readUTF()));

            // The banner is changed on the event thread, as Swing requires.
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        bannerPanel.showImage(img, adId);
                    }
                });
        }
        catch (Exception e)
        {}
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {}
        }
    }

    public final LoginPanel loginPanel;
    private AdBanner bannerPanel;
}
