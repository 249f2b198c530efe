// Stand-in for the two social sign-in providers ("A" and "B") that the login screen offers: real
// sign-in services can't be had here, so this hands back a fixed demo identity (name, email, id) per
// provider. System properties signin.<A|B>.name / .email / .id override it (e.g. for a fresh account).
package signin;

public class SocialSignIn {

    public static class Profile {
        public final String name, email, id;

        Profile(String name, String email, String id) {
            this.name = name;
            this.email = email;
            this.id = id;
        }
    }

    public static Profile signIn(String provider) {
        boolean a = "A".equalsIgnoreCase(provider);
        String p = a ? "A" : "B";
        return new Profile(
                System.getProperty("signin." + p + ".name", a ? "Demo User A" : "Demo User B"),
                System.getProperty("signin." + p + ".email", a ? "demo.a@example.com" : "demo.b@example.com"),
                System.getProperty("signin." + p + ".id", a ? "A100001" : "B200002"));
    }
}
