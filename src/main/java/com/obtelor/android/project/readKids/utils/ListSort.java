package com.obtelor.android.project.readKids.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place by the value of a getter named by the caller, "desc" or "asc"; null
 * values go last.
 */
public class ListSort<T> {

	public void Sort(List<T> list, final String method, final String order) {
		Collections.sort(list, new Comparator<T>() {
			@Override
			@SuppressWarnings({"unchecked", "rawtypes"})
			public int compare(T a, T b) {
				Comparable va = (Comparable) value(a);
				Comparable vb = (Comparable) value(b);
				if (va == null || vb == null) {
					return va == vb ? 0 : (va == null ? 1 : -1);
				}
				int result = va.compareTo(vb);
				return "desc".equals(order) ? -result : result;
			}

			private Object value(T item) {
				try {
					return item.getClass().getMethod(method).invoke(item);
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException(method, e);
				}
			}
		});
	}
}
