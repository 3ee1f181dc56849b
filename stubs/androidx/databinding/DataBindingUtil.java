// Stand-in for the data-binding runtime's androidx.databinding.DataBindingUtil: inflates a layout
// and hands its root view to the app's mapper (<package>.DataBinderMapperImpl, found by the
// context's package name) and to the mappers that one depends on.
package androidx.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBindingUtil {

    /** Mappers by application package, the app's own first. */
    private static final Map<String, List<DataBinderMapper>> sMappers = new HashMap<>();

    private DataBindingUtil() {
    }

    /** No default component is ever set here, so this is null. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    /**
     * Inflates the layout and binds it. With attachToParent the layout's root is the child just
     * added to parent.
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, DataBindingComponent bindingComponent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(bindingComponent, root, layoutId);
    }

    /** The binding already made for root, else the first one a mapper makes; null if none can. */
    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root,
            int layoutId) {
        ViewDataBinding binding = ViewDataBinding.getBinding(root);
        if (binding != null) {
            return (T) binding;
        }
        for (DataBinderMapper mapper : getMappers(root.getContext())) {
            binding = mapper.getDataBinder(bindingComponent, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    private static synchronized List<DataBinderMapper> getMappers(Context context) {
        String packageName = context.getPackageName();
        List<DataBinderMapper> mappers = sMappers.get(packageName);
        if (mappers == null) {
            mappers = new ArrayList<>();
            try {
                addMapper(mappers, (DataBinderMapper) Class.forName(packageName + ".DataBinderMapperImpl")
                        .getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                // The app has no layouts with bindings.
            }
            sMappers.put(packageName, mappers);
        }
        return mappers;
    }

    private static void addMapper(List<DataBinderMapper> mappers, DataBinderMapper mapper) {
        for (DataBinderMapper known : mappers) {
            if (known.getClass() == mapper.getClass()) {
                return;
            }
        }
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(mappers, dependency);
        }
    }
}
