package com.dorridex.generali.model;

/**
 * One corner of an OctagonFrame; a HandleSprite holds the same object, so moving it moves the corner.
 */
public class Vertex {
    private int posX;
    private int posY;

    public Vertex(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }
}
