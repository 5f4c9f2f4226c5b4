// Stand-in for the NES emulator core's key state: player 1's eight buttons packed into one code.
package com.suzukiplan.emulator.nes.core;

public class NESKey {
    public final Player player1 = new Player();

    public static class Player {
        public boolean a, b, select, start, up, down, left, right;
    }

    /**
     * One bit a button in the NES pad's order from bit 0: A, B, SELECT, START, UP, DOWN, LEFT, RIGHT.
     */
    public int getCode() {
        Player p = player1;
        return (p.a ? 1 : 0) | (p.b ? 2 : 0) | (p.select ? 4 : 0) | (p.start ? 8 : 0)
                | (p.up ? 16 : 0) | (p.down ? 32 : 0) | (p.left ? 64 : 0) | (p.right ? 128 : 0);
    }
}
