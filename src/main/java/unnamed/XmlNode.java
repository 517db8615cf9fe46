/*
 * Mutable tree node with a tag name, text value, attribute pairs and ordered children. The parent
 * constructor links child and parent. addChild and addNamedChild set only depth, so getParent
 * returns null for nodes added that way. Name lookups return the first match in insertion order.
 */
package unnamed;

import java.util.Vector;

public final class XmlNode {
    private Vector children = new Vector();
    private XmlNode parent = null;
    private boolean hasChildren = false;

    /**
     * Tag name of this node
     */
    private String name;
    /**
     * Text content of this node
     */
    private String value;

    /**
     * Attribute list, two strings per entry
     */
    public String[][] attributes = new String[0][2];

    /**
     * Depth in the tree (0 = root)
     */
    private int depth = 0;

    /**
     * Shared by all nodes and only ever raised, even across separate trees.
     */
    private static int maxDepth = 0;

    public XmlNode() {
    }

    /**
     * Creates a child node and registers it with the given parent.
     */
    public XmlNode(XmlNode parentNode) {
        // Registers itself with the parent here, so a later addChild would list it twice.
        this.parent = parentNode;
        parentNode.hasChildren = true;
        depth = parentNode.depth + 1;
        if (depth > maxDepth) {
            maxDepth = depth;
        }
        parentNode.children.addElement(this);
    }

    public final boolean hasChildren() {
        return hasChildren;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        // Stores "" in place of null, so callers never get null.
        if (value == null) value = "";
        return value;
    }

    public final void setName(String newName) {
        this.name = newName;
    }

    public final void setValue(String newValue) {
        this.value = newValue;
    }

    public final int getChildCount() {
        return children.size();
    }

    public final void addChild(XmlNode child) {
        hasChildren = true;
        // Only this child's depth is set; its own descendants keep their old depths.
        child.depth = depth + 1;
        if (child.depth > maxDepth) {
            maxDepth = child.depth;
        }
        children.addElement(child);
    }

    public final void addNamedChild(String childName, String childValue) {
        XmlNode child = new XmlNode();
        child.name = childName;
        child.value = childValue;
        hasChildren = true;
        child.depth = depth + 1;
        if (child.depth > maxDepth) {
            maxDepth = child.depth;
        }
        children.addElement(child);
    }

    public final XmlNode getChild(int i) {
        return (XmlNode) children.elementAt(i);
    }

    public final XmlNode getParent() {
        return parent;
    }

    public final Vector findChildren(String childName) {
        Vector result = new Vector();
        for (int i = 0; i < children.size(); i++) {
            // name.equals runs on each child, so every child needs a non-null name before name
            // lookups.
            if (((XmlNode) children.elementAt(i)).name.equals(childName)) {
                result.addElement(children.elementAt(i));
            }
        }
        return result;
    }

    public final XmlNode findChild(String childName) {
        for (int i = 0; i < children.size(); i++) {
            if (((XmlNode) children.elementAt(i)).name.equals(childName)) {
                return (XmlNode) children.elementAt(i);
            }
        }
        return null;
    }

    public final String getValueOf(String childName) {
        return getValueOrDefault(childName, null);
    }

    public final String getValueOrDefault(String childName, String fallback) {
        for (int i = 0; i < children.size(); i++) {
            if (((XmlNode) children.elementAt(i)).name.equals(childName)) {
                XmlNode child = (XmlNode) children.elementAt(i);
                // An empty value returns fallback, so getValueOf gives null for both a missing and
                // an empty child.
                if (child.value == null) child.value = "";
                if (child.value.equals("")) {
                    return fallback;
                }
                return child.value;
            }
        }
        return fallback;
    }
}
