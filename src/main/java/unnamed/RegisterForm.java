package unnamed;

/**
 * Form 402: the login form for a new account. The login answers "not registered" (r=1) and opens
 * popup 321, which sends the registration SMS and logs in again.
 */
public final class RegisterForm extends LoginForm {

    public RegisterForm(MainCanvas owner, String title) {
        super(owner, title, true);
    }
}
