/*
 * Declares five constant row kinds; the enum attaches no behaviour to them.
 */
package com.dormetro.reader.activity.adapter;

public enum RowType {
    FEED_TEXT_ROW, FEED_IMG_ROW,FEED_ONE_IMG_ROW ,AUTHOR_ROW ,FEED_BIG_IMG_ROW ;
}
