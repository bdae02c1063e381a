package unnamed;

public final class AddFriendForm2 extends ItemList {

    public AddFriendForm2(MainCanvas owner) {
        super(owner);
        items = Labels.addFriendItems;
        title = "Add a Friend";
        hints = Labels.addFriendHints;
    }

    public final void onLeftKey() {
        if (this.selectedIndex == 0) {
            owner.navigate((short) 404);
        } else if (this.selectedIndex == 1) {
            owner.navigate((short) 405);
        } else {
            owner.navigate((short) 410);
        }
    }

    public final void onRightKey() {
        owner.closeSubScreen();
    }

}
