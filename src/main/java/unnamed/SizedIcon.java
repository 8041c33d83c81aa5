package unnamed;

/** A painter whose shapes are built for one size, in pixels. */
public abstract class SizedIcon {
	protected double size;
	/** Whether shapes are snapped to whole pixels. */
	protected final boolean pixelAligned;

	protected SizedIcon(double size, boolean pixelAligned) {
		this.size = size;
		this.pixelAligned = pixelAligned;
	}

	/**
	 * This only records the size. Nothing here rebuilds shapes made for the old one.
	 */
	public void setSize(double size) {
		this.size = size;
	}
}
