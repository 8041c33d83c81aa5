package unnamed;

/** Tools for evaluating eye shapes and eyespace.
**/
public class EyeSpaceEvaluator
{   /** Set to 1 by evaluate() when both eye sizes are zero; reset by the
        constructor.
    **/
    public static int bothEmpty;

    // Score added for each eye size.
    public static final int[] eyeCounts = {0, 1, 2, 3, 5, 8, 12, 17, 30, 30};

    /**
     * bothEmpty is static, so creating any evaluator resets it for every caller.
     */
    public EyeSpaceEvaluator()
    {   bothEmpty = 0;
    }

    /** Compare the eyespace scores of two sides. Returns 9 when both safety
        values are at least 100, 1 when the first score is ahead, 2 when the
        second is ahead, 3 when they are even, and 5, 6 or 4 for the close
        results that depend on returnSelf.
    **/
    public static int evaluate
    (   int firstDls, int firstEye, int firstAps, int firstSafe, 
        int secondDls, int secondEye, int secondAps, int secondSafe, 
        int returnSelf)

    {   if(firstEye == 0 && secondEye == 0) bothEmpty = 1;
        // bothEmpty is updated first. When both safeties are 100 or more, the method returns
        // before any score is computed.
        if(firstSafe >= 100 && secondSafe >= 100) return 9;

        // A side with no eye loses any non-negative safety; a negative safety is kept.
        if(firstEye == 0 && firstSafe >= 0) firstSafe = 0;
        if(secondEye == 0 && secondSafe >= 0) secondSafe = 0;

        int firstScore = firstSafe + firstDls;
        // Score = safety + dls + eyeCounts[eye] - aps. Example: safety 2, dls 1, eye 3 and aps 1
        // give 2 + 1 + 3 - 1 = 5. Eye sizes must lie in 0..9.
        firstScore += eyeCounts[firstEye] - firstAps;

        int secondScore = secondSafe + secondDls;
        secondScore += eyeCounts[secondEye] - secondAps;

        if(returnSelf == 0) {
            // A side at 1 or less loses outright. When both are, the first side is checked first,
            // so 2 is returned.
            if(firstScore <= 1) return 2;
            else if(secondScore <= 1) return 1;
        }

        if(returnSelf == 0 || (returnSelf == 1 && firstEye == 0 
            && secondEye == 0) )
        {   // Plain comparison of the scores.
            if(firstScore > secondScore) return 1;
            if(firstScore == secondScore) return 3;
            return 2;
        } else if(firstEye == 0 && secondEye == 0) {
            if(firstScore - returnSelf + 1 > secondScore) return 1;
            if(firstScore - returnSelf + 1 == secondScore) return 5;
            if(secondScore - returnSelf + 1 > firstScore) return 2;
            if(secondScore - returnSelf + 1 == firstScore) return 6;
            return 4;
        } else if(firstEye == 0 || secondEye == 0) {
            // Only the side without an eye pays returnSelf.
            if(firstEye == 0) firstScore -= returnSelf;
            else secondScore -= returnSelf;
            if(firstScore > secondScore) return 1;
            else if(secondScore > firstScore) return 2;
            else return 3;
        } else if(firstEye != secondEye && (firstEye >= 4 || secondEye >= 4)) {
            // The side with the smaller eye pays returnSelf.
            if(firstEye < secondEye) {
                firstScore -= returnSelf;
            } else {
                secondScore -= returnSelf;
            }
            if(firstScore > secondScore) return 1;
            if(secondScore > firstScore) return 2;
            return 3;
        } else {
            // Each side must still win after paying returnSelf. Example: returnSelf 1 with scores
            // 6 and 5 gives 5 == 5, so 5. Scores 5 and 5 give 4.
            if(firstScore - returnSelf > secondScore) return 1;
            if(firstScore - returnSelf == secondScore) return 5;
            if(secondScore - returnSelf > firstScore) return 2;
            if(secondScore - returnSelf == firstScore) return 6;
            return 4;
        }
    }
}
