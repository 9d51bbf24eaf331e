/*
 * The kinds of book change that collection listeners are told of.
 */
package org.geometerplus.fbreader.book;

public enum BookEvent {
    Updated
}
