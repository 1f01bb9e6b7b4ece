// Stand-in for the utility library's console colours: ANSI escape codes.
package io.lumine.mythic.bukkit.utils.logging;

public enum ConsoleColor {
    BLACK(30), RED(31), GREEN(32), YELLOW(33), BLUE(34), PURPLE(35), CYAN(36), WHITE(37);

    private final String code;

    ConsoleColor(int n) { this.code = "\u001B[" + n + "m"; }

    @Override public String toString() { return code; }
}
