// Stand-in for the data-binding runtime's androidx.databinding.DataBindingComponent (the runtime
// comes with the Android Gradle plugin, which no registry here serves). The app's layouts use no
// binding adapters, so the component has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
