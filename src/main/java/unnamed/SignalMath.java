package unnamed;

import java.util.Arrays;

/**
 * Filters and the conversions between linear-prediction coefficients and line spectral
 * frequencies. A prediction polynomial is a[0..order] with a[0] = 1, the filter 1/A(z) giving
 * y[n] = x[n] - a[1]·y[n-1] - ... - a[order]·y[n-order].
 */
public final class SignalMath {
    private SignalMath() {}

    /**
     * Filters n samples in[off..off+n) through B(z)/C(z) into out[0..n): b[0..order] are the
     * numerator taps and c[1..order] the denominator's (c[0] counts as 1). Earlier inputs are read
     * from in before off (none before in[0]); mem holds the last order outputs, newest first, and
     * is brought up to date.
     */
    public static void applyFilter(float[] in, int off, float[] b, float[] c, float[] mem,
                                   float[] out, int n, int order) {
        for (int i = 0; i < n; i++) {
            float y = 0;
            // Inputs before in[0] count as zero.
            for (int k = 0; k <= order && off + i - k >= 0; k++)
                y += b[k] * in[off + i - k];
            // mem[0] is the output just before out[0], so for i = 0 and k = 1 this reads mem[0].
            for (int k = 1; k <= order; k++)
                y -= c[k] * (k <= i ? out[i - k] : mem[k - i - 1]);
            out[i] = y;
        }
        // The loop runs downward because mem[k - n] has a lower index and must still hold its old
        // value when read. For n = 2 and order = 4: mem[3] = mem[1], mem[2] = mem[0], mem[1] =
        // out[0], mem[0] = out[1].
        for (int k = order - 1; k >= 0; k--)
            mem[k] = k < n ? out[n - 1 - k] : mem[k - n];
    }

    /**
     * Finds the line spectral frequencies (radians, increasing, in (0, pi)) of a[0..10]: the roots
     * on the unit circle of A(z) ± z^-11·A(1/z), the sum's and the difference's alternating.
     * Returns false, leaving lsp alone, when fewer than ten are found.
     */
    public static boolean lpcToLsp(float[] a, float[] lsp) {
        int order = lsp.length;
        double[] p = new double[order + 1];
        double[] q = new double[order + 1];
        // Divide the sum by (1 + 1/z) and the difference by (1 - 1/z); both stay symmetric.
        for (int k = 0; k <= order; k++) {
            double ak = k == 0 ? 1 : a[k];
            // This is a[order+1-k] for k ≥ 1 and 0 for k = 0.
            double bk = order + 1 - k <= order ? a[order + 1 - k] : 0;
            // This is the running division by (1 + 1/z), p[k] = (a[k] + a[order+1-k]) − p[k-1].
            p[k] = ak + bk - (k > 0 ? p[k - 1] : 0);
            q[k] = ak - bk + (k > 0 ? q[k - 1] : 0);
        }
        double[] found = new double[order];
        int count = 0;
        // The scan uses 512 steps of pi/512. Two roots of one polynomial inside a single step
        // leave no sign change and are missed.
        int steps = 512;
        double prevP = halfPoly(p, 0), prevQ = halfPoly(q, 0);
        for (int s = 1; s <= steps && count < order; s++) {
            double w0 = Math.PI * (s - 1) / steps, w1 = Math.PI * s / steps;
            double curP = halfPoly(p, w1), curQ = halfPoly(q, w1);
            if ((prevP < 0) != (curP < 0))
                found[count++] = bisect(p, w0, w1);
            // The count check keeps found in bounds when both polynomials change sign in the last
            // step.
            if ((prevQ < 0) != (curQ < 0) && count < order)
                found[count++] = bisect(q, w0, w1);
            prevP = curP;
            prevQ = curQ;
        }
        if (count < order)
            return false;
        // Within one step the sum's root is stored before the difference's, so they may be out of
        // order.
        Arrays.sort(found);
        for (int i = 0; i < order; i++)
            lsp[i] = (float) found[i];
        return true;
    }

    /** The symmetric polynomial of degree order on the unit circle, as a real cosine sum
     * (cos(k·w) by Chebyshev's recursion). */
    private static double halfPoly(double[] p, double w) {
        // The polynomial has p.length − 1 = 2·half. For order 10, half is 5.
        int half = (p.length - 1) / 2;
        double x = StrictMath.cos(w);
        // previous and current are cos(0) and cos(w). The recursion gives cos((k+1)w) = 2cos w·cos
        // kw − cos((k−1)w).
        double sum = p[half], previous = 1, current = x;
        for (int k = 1; k <= half; k++) {
            sum += 2 * p[half - k] * current;
            double next = 2 * x * current - previous;
            previous = current;
            current = next;
        }
        return sum;
    }

    private static double bisect(double[] p, double lo, double hi) {
        boolean loNegative = halfPoly(p, lo) < 0;
        // Twenty halvings of a pi/512 step leave an interval of about 5.9e-9 rad.
        for (int i = 0; i < 20; i++) {
            double mid = (lo + hi) / 2;
            if ((halfPoly(p, mid) < 0) == loNegative)
                lo = mid;
            else
                hi = mid;
        }
        return (lo + hi) / 2;
    }

    /**
     * Builds a[0..order] from line spectral frequencies. The frequencies are first sorted and
     * kept at least MIN_GAP apart and from 0 and pi, so the filter 1/A(z) is always stable.
     */
    public static void lspToLpc(float[] lsp, float[] a) {
        int order = lsp.length;
        double[] w = new double[order];
        for (int i = 0; i < order; i++)
            w[i] = lsp[i];
        Arrays.sort(w);
        // The upward pass keeps each frequency at least MIN_GAP above the one before it and above
        // 0. The downward pass keeps each at least MIN_GAP below the next and below pi.
        for (int i = 0; i < order; i++)
            w[i] = Math.max(w[i], (i == 0 ? 0 : w[i - 1]) + MIN_GAP);
        for (int i = order - 1; i >= 0; i--)
            w[i] = Math.min(w[i], (i == order - 1 ? Math.PI : w[i + 1]) - MIN_GAP);
        // The sum polynomial has the 1st, 3rd, ... frequencies and the root -1; the difference the
        // 2nd, 4th, ... and the root 1.
        double[] p = {1, 1};
        // These factors are the sum's root at -1 and the difference's root at 1. Each r adds the
        // root pair e^{±jw}.
        double[] q = {1, -1};
        for (int i = 0; i < order; i++) {
            double[] r = {1, -2 * StrictMath.cos(w[i]), 1};
            if (i % 2 == 0)
                p = multiply(p, r);
            else
                q = multiply(q, r);
        }
        a[0] = 1;
        // P and Q have degree order+1. Their top coefficients cancel in the average, so a stops at
        // a[order].
        for (int k = 1; k <= order; k++)
            a[k] = (float) ((p[k] + q[k]) / 2);
    }

    /** The product of two polynomials in 1/z. */
    public static double[] multiply(double[] x, double[] y) {
        // The degrees add.
        double[] r = new double[x.length + y.length - 1];
        for (int i = 0; i < x.length; i++)
            for (int j = 0; j < y.length; j++)
                r[i + j] += x[i] * y[j];
        return r;
    }

    /**
     * The gap is in radians.
     */
    private static final double MIN_GAP = 0.02;
}
