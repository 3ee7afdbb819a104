/*
 * Builds a fixed set of screen sizes, splits it into widescreen and standard sets stored as silent
 * PropertyManager properties, and steps from a current size to the next smaller or larger entry.
 * Both stepping methods load the sets lazily on first use. They pick the wide set only when the
 * reference size is widescreen and that set is non-empty.
 */
package com.valtarex.app.ui;

import com.valtarex.app.util.ResolutionCompare;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class UIUtil {
	private static final String TRACE_CONTEXT = "UIUtil";

	public static void loadDefinedResolution() {
		TreeSet list;
		Iterator iter;
		Dimension dim;

		Trace.logInfo(TRACE_CONTEXT, "Load defined resolution list");

		// The TreeSet orders entries with ResolutionCompare and drops any entry that comparator
		// ranks equal to one already added.
		list = new TreeSet(new ResolutionCompare());

		list.add(new Dimension(1024, 768));
		list.add(new Dimension(960, 720));
		list.add(new Dimension(896, 672));
		list.add(new Dimension(832, 624));
		list.add(new Dimension(768, 576));
		list.add(new Dimension(704, 528));
		list.add(new Dimension(640, 480));
		
		iter = list.iterator();
		
		TreeSet stdList = new TreeSet(new ResolutionCompare());
		TreeSet wideList = new TreeSet(new ResolutionCompare());

		while (iter.hasNext()) {
			dim = (Dimension)iter.next();
			
			// Every predefined size is exactly 4:3, giving 13 and 12 in isWideScreen, so all of
			// them land in the standard set and the wide set stays empty.
			if (isWideScreen(dim.width, dim.height)) {
				wideList.add(dim);				
			}
			else {
				// Standard entries are stored as copies, whereas wide entries keep the same
				// Dimension objects taken from the source set.
				stdList.add(new Dimension(dim));				
			}
		}
		
		PropertyManager.setSilentProperty("WIDE_RESOLUTION_LIST", wideList);
		PropertyManager.setSilentProperty("STANDARD_RESOLUTION_LIST", stdList);
	}
	
	public static boolean isWideScreen(int w, int h) {
		// Integer division truncates, so both tests admit near ratios: 1024x640 gives 10240/640 =
		// 16 (16:10), and 1280x720 gives 11520/720 = 16 (16:9), while 1024x768 gives 13 and 12. A
		// height of zero throws ArithmeticException.
		if ( ( (w * 10 ) / h ) == 16 ) {
			return true;
		}
		else if ( ( (w * 9) / h ) == 16) {
			return true;
		}
		
		return false;
	}

	/**
	 * Finds the next smaller resolution in the standard list, or in the wide
	 * list when the maximum resolution is widescreen.
	 */
	public static Dimension getNextSmallerResolution(Dimension currRes, Dimension maxRes) {
		// Only the standard list is checked; loadDefinedResolution sets both properties, so the
		// wide list is present whenever this one is.
		if (PropertyManager.getProperty("STANDARD_RESOLUTION_LIST") == null) {
			loadDefinedResolution();
		}
		TreeSet stdList = (TreeSet) PropertyManager.getProperty("STANDARD_RESOLUTION_LIST");
		TreeSet wideList = (TreeSet) PropertyManager.getProperty("WIDE_RESOLUTION_LIST");

		TreeSet lwList = stdList;
		
		if (isWideScreen(maxRes.width, maxRes.height) && !wideList.isEmpty()) {
			Trace.logInfo(TRACE_CONTEXT, "getNextSmallestResolution Using wide mode");
			lwList = wideList;
		}

		// headSet holds the entries ranked strictly before currRes, and currRes need not itself be
		// in the set. maxRes only chooses which set to use.
		SortedSet list = lwList.headSet(currRes);
		
		if (list.isEmpty()) {
			// When nothing ranks below currRes, the lowest-ranked entry comes back instead of
			// null.
			return (Dimension)lwList.first();
		}

		return (Dimension)list.last();
	}

	public static Dimension getNextLargerResolution(Dimension curRes, Dimension pnl) {
		if (PropertyManager.getProperty("STANDARD_RESOLUTION_LIST") == null) {
			loadDefinedResolution();
		}
		TreeSet stdList = (TreeSet) PropertyManager.getProperty("STANDARD_RESOLUTION_LIST");
		TreeSet wideList = (TreeSet) PropertyManager.getProperty("WIDE_RESOLUTION_LIST");

		TreeSet lwList = stdList;

		if (isWideScreen(pnl.width, pnl.height) && !wideList.isEmpty()) {
			Trace.logInfo(TRACE_CONTEXT, "getNextLargerResolution Using wide mode");
			lwList = wideList;
		}
		
		Iterator lit = lwList.iterator();
		
		while (lit.hasNext()) {
			Dimension dim = (Dimension) lit.next();

			// Returns the first entry, in comparator order, that is larger on both axes: from
			// 800x600, 1024x768 qualifies but 768x576 does not. pnl only chooses the set.
			if (dim.width > curRes.width && dim.height > curRes.height) {
				return dim;
			}
		}

		// When no entry exceeds curRes on both axes, the highest-ranked entry is returned.
		return (Dimension) lwList.last();
	}
}
