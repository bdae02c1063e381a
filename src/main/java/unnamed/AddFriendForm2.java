/*
 * Menu for adding a friend: the left key opens one of three screens chosen by the selected row,
 * and the right key closes this sub-screen.
 */
package unnamed;

public final class AddFriendForm2 extends ItemList {

    public AddFriendForm2(MainCanvas owner) {
        super(owner);
        items = Labels.addFriendItems;
        panelTitle = "Add a Friend";
        labels = Labels.addFriendHints;
    }

    public final void onLeftKey() {
        if (this.selectedIndex == 0) {
            host.navigate((short) 404);
        } else if (this.selectedIndex == 1) {
            host.navigate((short) 405);
        } else {
            host.navigate((short) 410);
        }
    }

    public final void onRightKey() {
        host.closeSubScreen();
    }

}
