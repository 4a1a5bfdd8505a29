package com.solmetro.valnoro.sealer;

/**
 * The Knuth Morris Pratt Algorithm for pattern searching.
 */
public class KPM
{
    /**
     * Calculates the pi (failure) array
     *
     * @param p the pattern being matched;
     * @return the failure array
     */
    private static int[] computeFailure(final byte[] p) {
        final int[] failure = new int[p.length];

        int j = 0;
        // So far we have matched j characters
        for (int i = 1; i < p.length; i++) {
            // Check if at i-th character we have matched j characters so far
            while (j > 0 && p[j] != p[i]) {
                // If no match, go back in your partially matched prefix
                // Failure link prevents having to re-match partially matched prefix from the start of pattern
                j = failure[j - 1];
            }
            // Without this check, a mismatch at j = 0 leaves failure[i] at 0.
            if (p[j] == p[i]) {
                // We extend the largest border of original partially matched prefix to check if longer matches occur
                j++;
            }
            // Record failure
            failure[i] = j;
        }

        return failure;
    }

    /**
     * Finds the first occurrence of the pattern in the text.
     *
     * @param data the bytes to search
     * @param pattern the bytes to look for
     * @return position of first occurrence of the pattern in the text, or -1 if none.
     */
    public static int indexOf(byte[] data, byte[] pattern) {
        final int[] failure = computeFailure(pattern);
        int j = 0;

        for (int i = 0; i < data.length; i++) {
            // Preconditions: the pattern must be non-empty, because pattern[0] is read. For an
            // empty data array the result is -1.
            while (j > 0 && pattern[j] != data[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == data[i]) {
                j++;
            }
            if (j == pattern.length) {
                // i is the index of the match's last byte, so the match start is i -
                // pattern.length + 1.
                return i - pattern.length + 1;
            }
        }

        return -1;
    }

    /**
     * Finds and replaces all occurrences of the pattern with replacement in data
     *
     * @param data the bytes to search and update
     * @param pattern the bytes to look for
     * @param replacement the bytes written over each match
     * @return number of replacements. Replacements are done in-place, so data is updated.
     */
    public static int replaceAll(byte[] data, byte[] pattern, byte[]replacement) {
        final int[] failure = computeFailure(pattern);
        int count = 0;
        int j = 0;

        for (int i = 0; i < data.length; i++) {
            while (j > 0 && pattern[j] != data[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == data[i]) {
                j++;
            }
            if (j == pattern.length) {
                count++;
                int match = i - pattern.length + 1;
                // The replacement is written from the match start and must fit inside data. It is
                // not truncated to the pattern length.
                for (int k = 0; k < replacement.length; k++) {
                    data[match+k] = replacement[k];
                }
                // Restarting from zero makes matches non-overlapping. For example, pattern "aa" in
                // "aaa" is replaced once.
                j = 0;
            }
        }

        return count;
    }
}
