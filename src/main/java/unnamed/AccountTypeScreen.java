package unnamed;

public final class AccountTypeScreen extends PopupList {
    public AccountTypeScreen(final MainCanvas canvas) {
        super(canvas, "Account Type", "Do you have a Nulaz account?");
        this.dialogState = Labels.accountTypeKeys;
        // The current sub screen is closed while the popup is still being built.
        canvas.closeSubScreen();
    }

    public final void onLeftKey() {
        // Each answer navigates first and then closes the popup.
        this.controller.navigate((short) 401);
        this.controller.closePopup();
    }

    public final void onRightKey() {
        this.controller.navigate((short) 402);
        this.controller.closePopup();
    }
}
