// Stand-in for a sound device (these machines have none): found by Java Sound through
// META-INF/services, it offers the one StubMixer.
package sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StubMixerProvider extends MixerProvider {
    private static final StubMixer MIXER = new StubMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {MIXER.getMixerInfo()};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(MIXER.getMixerInfo()))
            return MIXER;
        throw new IllegalArgumentException("no mixer " + info);
    }
}
