package flyme.support.v7.widget.stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * Draws a "sticky" header view of a MzRecyclerView.
 */
public class StickyHeaderDecoration {

	private HeaderBoundsHelper headerHelper;
	private LayoutDirectionHelper orientationHelper;
	private Rect clipBounds;

	public StickyHeaderDecoration(HeaderBoundsHelper headerHelper, LayoutDirectionHelper orientationHelper) {
		this.headerHelper = headerHelper;
		this.orientationHelper = orientationHelper;
		this.clipBounds = new Rect();
	}

	/**
	 * Draws the header onto the provided canvas.
	 *
	 * @param parent The RecyclerView using this decoration.
	 * @param c      The canvas where the header will be drawn into.
	 * @param header The header.
	 * @param offset The offset of the header in the parent.
	 */
	public void drawHeader(MzRecyclerView parent, Canvas c, View header, Rect offset) {
		// Every clip and translate below is undone by the matching restore, so later drawing on
		// this canvas is unaffected.
		c.save();
		if (parent.getLayoutManager().getClipToPadding()) {
			// Keep the header drawing inside the padding of the RecyclerView
			computeClipBounds(clipBounds, parent, header);
			c.clipRect(clipBounds);
		}
		// Translate only after clipping, so the clip bounds stay in the parent's coordinates.
		c.translate(offset.left, offset.top);
		header.draw(c);
		c.restore();
	}

	/**
	 * Computes the bounds for clipping regions.
	 *
	 * @param out    The Rect where to store the result.
	 * @param parent The RecyclerView where the header will be drawn. Contains the list of items.
	 * @param header The header View. Most bounds information is retrieved from header itself.
	 */
	private void computeClipBounds(Rect out, MzRecyclerView parent, View header) {
		// Only the right and bottom values from this result are used, and they are read as
		// arguments before out.set overwrites them.
		headerHelper.computeBounds(out, header);
		if (orientationHelper.getOrientation(parent) == 1) {
			out.set(parent.getPaddingLeft(), parent.getPaddingTop(),
					parent.getWidth() - parent.getPaddingRight() - out.right,
					parent.getHeight() - parent.getPaddingBottom());
		} else {
			out.set(parent.getPaddingLeft(), parent.getPaddingTop(),
					parent.getWidth() - parent.getPaddingRight(),
					parent.getHeight() - parent.getPaddingBottom() - out.bottom);
		}
	}

}
