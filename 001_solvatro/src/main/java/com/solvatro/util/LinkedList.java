/*
 * A singly linked FIFO list of elements, with removal by Predicate. MethodCallQueue keeps one per
 * priority: addElement appends at the tail, removeFirstElement takes from the head, and the
 * matching methods unlink nodes anywhere in the list. No method synchronizes; the queue holds its
 * own lock around every call. elements() walks the live nodes.
 */
package com.solvatro.util;

import com.solvatro.lang.Predicate;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A singly linked list.
 */
public final class LinkedList
{
	private LinkedListElementNode head = null;

	/**
	 * The last node, so appending needs no walk; null exactly when head is null.
	 */
	private LinkedListElementNode tail = null;

	public LinkedList()
	{
	}

	public boolean isEmpty()
	{
		return null == head;
	}

	/**
	 * Appends <code>element</code> at the tail.
	 */
	public void addElement(Object element)
	{
		LinkedListElementNode node = new LinkedListElementNode(element);
		if (null == tail)
			head = node;
		else
			tail.next = node;
		tail = node;
	}

	/**
	 * Removes and returns the element at the head.
	 *
	 * @throws NoSuchElementException if the list is empty
	 */
	public Object removeFirstElement()
	{
		if (null == head)
			throw new NoSuchElementException("LinkedList");
		LinkedListElementNode node = head;
		unlink(null, node);
		return node.getElement();
	}

	/**
	 * Removes the first node, from the head on, whose element satisfies <code>pred</code>.
	 *
	 * @return the removed node, or null if no element matches
	 */
	public LinkedListElementNode removeFirstNodeMatching(Predicate pred)
	{
		for (LinkedListElementNode node = head, prev = null; null != node; prev = node, node = node.next)
		{
			if (pred.evaluate(node.getElement()))
			{
				unlink(prev, node);
				return node;
			}
		}
		return null;
	}

	/**
	 * Removes every element that satisfies <code>pred</code>.
	 *
	 * @return a new list of the removed elements, in their original order
	 */
	public LinkedList removeAllMatching(Predicate pred)
	{
		LinkedList matches = new LinkedList();
		LinkedListElementNode prev = null;
		for (LinkedListElementNode node = head, next; null != node; node = next)
		{
			next = node.next;
			if (pred.evaluate(node.getElement()))
			{
				// prev stays put, since it is now the predecessor of next.
				unlink(prev, node);
				matches.addElement(node.getElement());
			}
			else
				prev = node;
		}
		return matches;
	}

	/**
	 * Enumerates the elements from head to tail over the live nodes.
	 */
	public Enumeration elements()
	{
		return new Enumeration()
		{
			private LinkedListElementNode node = head;

			public boolean hasMoreElements()
			{
				return null != node;
			}

			public Object nextElement()
			{
				if (null == node)
					throw new NoSuchElementException("LinkedList");
				Object element = node.getElement();
				node = node.next;
				return element;
			}
		};
	}

	/**
	 * Takes <code>node</code> out of the chain; <code>prev</code> is its predecessor, or null when
	 * it is the head.
	 */
	private void unlink(LinkedListElementNode prev, LinkedListElementNode node)
	{
		if (null == prev)
			head = node.next;
		else
			prev.next = node.next;
		if (tail == node)
			tail = prev;
		node.next = null;
	}
}
