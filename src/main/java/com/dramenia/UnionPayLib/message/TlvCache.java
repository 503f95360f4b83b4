/*
 * Flattens a parsed TLV tree into one map shared by the whole process, keyed by tag string.
 * cacheTlvNode walks the tree depth-first and stores only leaf values, and getTlv later returns
 * them by tag. A repeated tag overwrites its earlier value, and nothing here removes entries.
 */
package com.dramenia.UnionPayLib.message;

import java.util.Hashtable;

import com.dramenia.UnionPayLib.tlv.TlvNode;

/** 
 * @brief Tag-Length-Value Cache 
 */
public class TlvCache {
    /**
     * Hashtable rejects null keys and values, so putTlv throws NullPointerException on a null tag
     * or value.
     */
    private static Hashtable cache = new Hashtable();
    
    public static void cacheTlvNode(TlvNode node) {
        if (node == null) {
            return;
        }
        // A node whose child list is null or empty counts as a leaf and is stored. A node with
        // children is not stored itself and only passes its descendants on.
        if (node.getChildren() == null || node.getChildren().isEmpty()) {
            putTlv(node.getTag(), node.getValue());
        } else {
            int len = node.getChildren().size();
            for (int i = 0; i < len; i++) {
                cacheTlvNode((TlvNode) node.getChildren().get(i));
            }
        }
    }
    
    public static void putTlv(String tag, byte[] value) {
        cache.put(tag, value);
    }
    
    public static byte[] getTlv(String tag) {
        return (byte[]) cache.get(tag);
    }
}
