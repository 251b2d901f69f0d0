/*
 * Turns chat text into formatted text: each &# followed by six hex digits becomes a hex colour,
 * then the remaining & codes are translated.
 */
package dev.telrolio.ultimatehopper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

public class MessageManager {

    private final Pattern hexPattern = Pattern.compile("&#([A-Fa-f0-9]{6})");

    public String color(String text) {
        // Null or empty input gives an empty string, never null.
        if (text == null || text.isEmpty()) return "";
        Matcher m = hexPattern.matcher(text);
        StringBuilder buf = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(buf, ChatColor.of("#" + m.group(1)).toString());
        }
        text = m.appendTail(buf).toString();
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
