/*
 * match walks the pattern one atom at a time: it finds the atom's end and any quantifier after it,
 * counts how many characters from the current position the atom accepts up to the maximum, then
 * recurses on the rest of the pattern at each count from the largest down to the minimum,
 * returning on the first success. atom adds the case-ignoring retries, single tests one character
 * against a literal, '.', escape or class, and escape handles the shorthand classes.
 */
package unnamed;

/**
 * Small regular expressions matched against a whole string: literals, '.', escapes (\d \w \s and
 * escaped characters), [classes] with ranges and '^' negation, and the quantifiers * + ? {m} {m,} {m,n}.
 * Flag 1 ignores case.
 */
public final class RegexMatcher {
    private final String pattern;
    private final byte flags;

    public RegexMatcher(String pattern, byte flags) {
        this.pattern = pattern;
        this.flags = flags;
    }

    public final boolean matches(String s) {
        // A null string never matches.
        return s != null && match(0, s, 0);
    }

    private boolean match(int p, String s, int i) {
        if (p >= pattern.length()) {
            // Success needs the input used up too, so "ab" does not match "abc".
            return i == s.length();
        }
        // the atom is pattern[p, end)
        int end = p + 1;
        if (pattern.charAt(p) == '\\') {
            end = p + 2;
        } else if (pattern.charAt(p) == '[') {
            // The search for ']' starts after the first class character, so a ']' right after '['
            // is a member; escapes are stepped over whole and end++ moves past the ']'.
            end = p + 2;
            while (end < pattern.length() && pattern.charAt(end) != ']') {
                end += pattern.charAt(end) == '\\' ? 2 : 1;
            }
            end++;
        }
        int min = 1;
        int max = 1;
        int next = end;
        if (next < pattern.length()) {
            char q = pattern.charAt(next);
            if (q == '*' || q == '+' || q == '?') {
                min = q == '+' ? 1 : 0;
                max = q == '?' ? 1 : Integer.MAX_VALUE;
                next++;
            } else if (q == '{' && pattern.indexOf('}', next) > 0) {
                int close = pattern.indexOf('}', next);
                String range = pattern.substring(next + 1, close);
                int comma = range.indexOf(',');
                min = Integer.parseInt(comma < 0 ? range : range.substring(0, comma).trim());
                max = comma < 0 ? min : (comma == range.length() - 1 ? Integer.MAX_VALUE
                        : Integer.parseInt(range.substring(comma + 1).trim()));
                next = close + 1;
            }
        }
        // greedy, then back off
        int count = 0;
        // Greedy: counts the atom's matches up to max and the end of the input.
        while (count < max && i + count < s.length() && atom(p, end, s.charAt(i + count))) {
            count++;
        }
        // Tries the longest run first; for "a*ab" on "aaab", count 3 leaves "b" for "ab" and
        // fails, count 2 leaves "ab" and succeeds.
        for (; count >= min; count--) {
            if (match(next, s, i + count)) {
                return true;
            }
        }
        return false;
    }

    private boolean atom(int p, int end, char c) {
        if ((flags & 1) != 0) {
            // With flag 1 the character and both its case forms are tried, so [A-Z] also matches
            // 'q'.
            return single(p, end, c) || single(p, end, Character.toLowerCase(c)) || single(p, end, Character.toUpperCase(c));
        }
        return single(p, end, c);
    }

    private boolean single(int p, int end, char c) {
        char first = pattern.charAt(p);
        if (first == '.') {
            // '.' matches any character but newline.
            return c != '\n';
        }
        if (first == '\\') {
            return escape(pattern.charAt(p + 1), c);
        }
        if (first != '[') {
            return first == c;
        }
        int k = p + 1;
        // '^' negates only as the first character of a non-empty class.
        boolean negate = k < end - 1 && pattern.charAt(k) == '^';
        if (negate) {
            k++;
        }
        boolean found = false;
        while (k < end - 1) {
            char from = pattern.charAt(k);
            if (from == '\\') {
                if (escape(pattern.charAt(k + 1), c)) {
                    found = true;
                }
                k += 2;
            } else if (k + 2 < end - 1 && pattern.charAt(k + 1) == '-') {
                if (c >= from && c <= pattern.charAt(k + 2)) {
                    found = true;
                }
                k += 3;
            } else {
                if (c == from) {
                    found = true;
                }
                k++;
            }
        }
        return found != negate;
    }

    private static boolean escape(char e, char c) {
        if (e == 'd') {
            return c >= '0' && c <= '9';
        } else if (e == 'w') {
            return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_';
        } else if (e == 's') {
            return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
        }
        // Any other escaped character stands for itself: "\." matches '.', and "\n" matches the
        // letter n.
        return c == e;
    }
}
