package sdk.manager;

/** Registry of the SDK's listeners. */
public class ListenerRegistry {
    public static ListenerRegistry instance;
}
