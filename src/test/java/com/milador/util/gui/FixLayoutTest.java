/*
 * Checks that FixLayout places each component at the x and y of its FixConstraints. A component
 * uses its preferred size when no width and height are given and the given size otherwise, and the
 * container's preferred size covers all its components.
 */
package com.milador.util.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

/**
 * Components placed at fixed positions, in their own or in a given size.
 */
class FixLayoutTest
{
	@Test
	void placesComponentsWhereTheirConstraintsSay()
	{
		Container panel = new Container();
		panel.setLayout(new FixLayout());
		Container own = new Container();
		own.setMinimumSize(new Dimension(30, 10));
		own.setPreferredSize(new Dimension(40, 15));
		Container sized = new Container();
		panel.add(own, new FixConstraints(5, 6));
		panel.add(sized, new FixConstraints(50, 60, 20, 25));

		panel.doLayout();

		// The preferred size (40x15) is used, not the minimum size (30x10).
		assertEquals(new Rectangle(5, 6, 40, 15), own.getBounds());
		assertEquals(new Rectangle(50, 60, 20, 25), sized.getBounds());
		// The panel's preferred size reaches the far edge of the farthest component: 50 + 20 = 70
		// wide and 60 + 25 = 85 high.
		assertEquals(new Dimension(70, 85), panel.getPreferredSize());
		// Any constraint that is not a FixConstraints, such as a border-style string, is refused.
		assertThrows(IllegalArgumentException.class, () -> panel.add(new Container(), "north"));
	}
}
