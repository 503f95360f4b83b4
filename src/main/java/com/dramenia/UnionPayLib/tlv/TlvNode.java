package com.dramenia.UnionPayLib.tlv;

import java.util.ArrayList;

/***
 * TLV 结构的对象表示
 *
 */
public class TlvNode {
    /**
     * Derived from the tag in the constructor; see checkConstructed.
     */
    protected boolean constructed = false;

    protected String tag;

    /**
     * Stored as given and never checked against value.length.
     */
    protected long length;
    protected byte[] value;

    protected TlvNode parent;
    protected ArrayList children = new ArrayList();


    protected TlvNode() {
    }

    /**
     * constructor a TlvNode
     */
    protected TlvNode(String aTag, long aLength) {
        this(aTag, aLength, null);
    }

    protected TlvNode(String aTag, long aLength, byte[] aValue) {
        tag = aTag;
        length = aLength;
        checkConstructed(aTag);
        value = aValue;
    }

    public String getTag() {
        return tag;
    }

    public void setParent(TlvNode aParent) {
        parent = aParent;
    }

    /**
     * The tag must be non-empty hex, otherwise hexToBytes throws. Example: "70" is constructed,
     * but "9F" is not, since 0x9F lacks bit 0x20.
     */
    protected void checkConstructed(String aTag) {
        byte b = TlvUtils.hexToBytes(aTag)[0];
        if (TlvUtils.isConstructedBit(b)) setConstructed(true);
        else setConstructed(false);
    }

    /**
     * set this Tlv Node is constructed notes A TLV object is only constructed
     * when the constructed bit of the tag is set to '1'.
     */
    public void setConstructed(boolean aBool) {
        constructed = aBool;
    }

    public void setValue(byte[] aValue) {
        value = aValue;
    }

    /**
     * add a sub TlvNode into children
     */
    public void addChild(TlvNode aNode) {
        // A null node is ignored and duplicates are kept. The child gets this node as its parent.
        if (aNode != null) {
            aNode.setParent(this);
            children.add(aNode);
        }
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * Returns the live list, so changes made by callers affect this node.
     */
    public ArrayList getChildren() {
        return children;
    }
}
