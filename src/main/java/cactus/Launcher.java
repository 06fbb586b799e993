/*
 * Entry point that passes its arguments straight to Main.main.
 */
package cactus;

public class Launcher {

    public static void main(String[] args) {
        Main.main(args);
    }
}
