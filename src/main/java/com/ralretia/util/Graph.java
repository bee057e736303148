package com.ralretia.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is not really a graph but a multi armed root of tree
 */

public class Graph<T> implements Serializable  {
	private static final long serialVersionUID = 8137351240347755336L;
	private T fNode;
	private List<Graph<T>> fChildren = new ArrayList<Graph<T>>();
	/**
	 * Read-only view backed by fChildren, so callers of getChildrens also see children added
	 * later.
	 */
	private List<Graph<T>> fUnmodChildren = Collections.unmodifiableList(fChildren);

	/**
	 * 
	 * 
	 * @param node an object to initialize the root node of the Graph
	 */
	public Graph(T node) {
		fNode=node;
	}
	
	/**
	 * 
	 * @return the object in the root of the Graph
	 */
	public T getNode() {
		return fNode;
	}
	
	/**
	 * Adds a branch to the Graph
	 * 
	 * @param node an object in the new branch of the Graph 
	 * @return the new created Graph
	 */
	public Graph<T> add(T node) {
		Graph<T> newNode = new Graph<T>(node);
		fChildren.add(newNode);
		return newNode;
	}

	/**
	 * 
	 * @return a List containing all the root nodes of the branches 
	 * of this Graph
	 */
	public List<Graph<T>> getChildrens() {
		return fUnmodChildren;
	}
	
	/**
	 * Counts every descendant but not this root: a root with two children, one of which has a
	 * child, gives 3.
	 */
	public int size() {
		int count = 0;
		for (Graph<T> child : fChildren) {
			count = count(child, count + 1);
		}
		return count;
	}
	
	private int count(Graph<T> node, int count) {
		for (Graph<T> child : node.fChildren) {
			count = count(child, count + 1);
		}
		return count;
	}
	
	/**
	 * A null visitor does nothing.
	 */
	public void visit(Visitor visitor) {
		if (visitor != null) {
			visitNode(this, visitor, 0);
		}
	}
	
	/**
	 * Pre-order, so each node is visited before its children.
	 */
	private void visitNode(Graph<T> node, Visitor visitor, int level) {
		visitor.visit(node, node.fNode);
		for (Graph<T> child : node.fChildren) {
			visitNode(child, visitor, level+1);
		}
	}
	
	public boolean hasOnlyOneFinalNode() {
		return false;
	}
}
