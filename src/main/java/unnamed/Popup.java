package unnamed;

/**
 * Base of the overlay menus: a BaseCanvas that draws its own frame.
 */
public class Popup extends BaseCanvas {
	public Popup(MainCanvas host) {
		super(host);
	}
}
