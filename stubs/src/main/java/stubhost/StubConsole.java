// Stand-in server host: the console command sender; see README.
package stubhost;

import org.bukkit.command.ConsoleCommandSender;

public class StubConsole implements ConsoleCommandSender {

    private final Host host;

    public StubConsole(Host host) {
        this.host = host;
    }

    /** Printed to stdout and kept in the host's console output. */
    @Override
    public void sendMessage(String message) {
        host.consoleMessage(message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
