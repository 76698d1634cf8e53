/*
 * Holds the page number of one grid cell, fixed at construction.
 */
package com.norrofen.lantingxu.beitie;

class BeitieImageItem {

    private int id;

    BeitieImageItem(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

}
