/*
 * One link of a com.solvatro.util.LinkedList: the element it carries and the next link.
 * removeFirstNodeMatching hands the removed node back, and getElement reads its element.
 */
package com.solvatro.util;

/**
 * A node of a singly linked {@link LinkedList}.
 */
public final class LinkedListElementNode
{
	private final Object element;

	/**
	 * The following node, or null at the tail; only LinkedList changes it.
	 */
	LinkedListElementNode next;

	LinkedListElementNode(Object element)
	{
		this.element = element;
	}

	public Object getElement()
	{
		return element;
	}
}
