/*
 * Yes/no popup about having an account: the left key navigates to 401, the right key to 402, and
 * each then closes the popup; building it also closes any open sub-screen.
 */
package unnamed;

public final class AccountTypeScreen extends PopupList {
    public AccountTypeScreen(final MainCanvas canvas) {
        super(canvas, "Account Type", "Do you have a Nulaz account?");
        this.labels = Labels.accountTypeKeys;
        canvas.closeSubScreen();
    }

    public final void onLeftKey() {
        this.host.navigate((short) 401);
        this.host.closePopup();
    }

    public final void onRightKey() {
        this.host.navigate((short) 402);
        this.host.closePopup();
    }
}
