// Stand-in for a command sender on a Minecraft server: the console, which has every permission, or
// a player who is no operator and has none. Replies are kept, and printed without their colours.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import org.bukkit.command.CommandSender;

public class StandInSender implements CommandSender {

    private final String       name;
    private final boolean      operator;
    private final List<String> messages = new ArrayList<>();

    public StandInSender(String name, boolean operator) {
        this.name     = name;
        this.operator = operator;
    }

    @Override public String  getName()                       { return name; }
    @Override public boolean hasPermission(String permission) { return operator; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(ChatColor.stripColor(message));
    }

    public List<String> getMessages() {
        return messages;
    }
}
