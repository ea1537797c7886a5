// Stand-in for the framework's string helpers.
package com.adventnet.utilities.stringutils;

public class StrUtil
{
    /** Replaces every occurrence of find in text with replace. */
    public static String findReplace(String text, String find, String replace)
    {
        if (text == null || find == null || find.length() == 0)
        {
            return text;
        }
        return text.replace(find, replace == null ? "" : replace);
    }

    /** Breaks the text into lines of at most width characters, at spaces where there are any. */
    public static String wrapWord(String text, int width)
    {
        if (text == null || width < 1)
        {
            return text;
        }
        StringBuffer out = new StringBuffer();
        int lineLength = 0;
        String[] words = text.split(" ");
        for (int i = 0; i < words.length; i++)
        {
            String word = words[i];
            while (word.length() > width)
            {
                if (lineLength > 0)
                {
                    out.append("\n");
                }
                out.append(word.substring(0, width));
                word = word.substring(width);
                lineLength = width;
            }
            if (lineLength > 0 && lineLength + 1 + word.length() > width)
            {
                out.append("\n");
                lineLength = 0;
            }
            else if (lineLength > 0)
            {
                out.append(" ");
                lineLength++;
            }
            out.append(word);
            lineLength += word.length();
        }
        return out.toString();
    }
}
