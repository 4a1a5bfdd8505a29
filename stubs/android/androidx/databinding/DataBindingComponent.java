/*
 * Stand-in for the androidx data binding runtime (androidx.databinding, not served by the
 * registry): the component interface that generated bindings pass around. This app defines no
 * binding adapters, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
