package androidx.databinding;

/**
 * The per-app binding component that Android's build generates. The app declares no instance
 * binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
