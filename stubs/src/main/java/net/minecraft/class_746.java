// Stand-in for Minecraft 1.21.11's ClientPlayerEntity (class_746): the client's player with its input, network handler,
// chat messages and closing of the open menu; each tick runs its movement tick (input tick first).
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_310 client;
    public class_744 field_3913 = new class_744();
    public final class_634 field_3944;

    public class_746(class_310 client, class_634 networkHandler) {
        this.client = client;
        this.field_3944 = networkHandler;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        method_6007();
    }

    public void method_6007() {
        // The real movement tick also handles sprinting, sneaking, flight and more.
        field_3913.method_3129();
    }

    public void method_7353(class_2561 message, boolean overlay) {
        client.addMessage(message, overlay);
    }

    public void method_7346() {
        field_3944.method_52787(new class_2815(field_7512.field_7763));
        closeScreen();
    }

    /** Leaves the open menu without telling the server (it closed it, or the client already did). */
    void closeScreen() {
        field_7512 = field_7498;
        client.method_1507(null);
    }
}
