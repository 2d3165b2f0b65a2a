package com.lanrenor.sport.model;

/** One packet of a pushed notification or call (AB), in either direction. */
public class NotifyData {
    public String hite_type;
    public int op_type;
    public int item_type;
    public String contents;
    public int pack_id;
    public int endpack;
}
