/*
 * Shows the library licenses in a list and reports a tapped entry to the host, which onAttach
 * requires to implement LicenseSelectionListener. onCreateView binds the inflated layout and keeps
 * the binding in a delegate. Each onResume reloads the entries from LibraryListProvider, attaches
 * a fresh adapter over them and routes item clicks to the listener.
 */
package app.content;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.data.LibraryListProvider;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.stats.LibraryLicense;
import app.ui.binding.ListViewBinding;

import com.ixvoza.app.common.util.FragmentLifecycleScopeKt;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class OpenSourceLicensesFragment extends Fragment {

    public final static int paddingDp = 8;

    /**
     * Null until the first onResume; replaced with a freshly loaded list on every resume.
     */
    private List<LibraryLicense> licenseEntries;

    @Nullable private LicenseSelectionListener listener;
    /**
     * Holds the view binding; read and written only through getBinding and setBinding, which pass
     * the property reference in $$delegatedProperties.
     */
    @NonNull private final ReadWriteProperty binding$delegate = FragmentLifecycleScopeKt.lifecycleScope(this);

    static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(OpenSourceLicensesFragment.class, "binding", "getBinding()Lcom/appseleration/speedtest/databinding/FragmentOpenSourceListBinding;", 0))};

    /**
     * List adapter responsible for presenting available license entries.
     */
    public final class LicenseListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return licenseEntries.size();
        }

        @Override
        public LibraryLicense getItem(int position) {
            return licenseEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if(convertView == null) {
                // Inflates a row only when no recycled view is offered; attachToRoot is false
                // because the ListView adds the row itself.
                convertView = LayoutInflater.from(getActivity()).inflate(LayoutIds.open_source_list_item, parent, false);
            }

            if(convertView != null) {
                // Each bind looks the label up again and shows only the library name of the entry
                // at this position.
                TextView label = (TextView) convertView.findViewById(ViewIds.library_name);
                if(label != null) label.setText(licenseEntries.get(position).getLibraryName());
            }
            return convertView;
        }
    }

    public OpenSourceLicensesFragment() {
        super(LayoutIds.fragment_open_source_list);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);

        // The host itself becomes the listener; any other host fails fast with an
        // IllegalStateException during attach.
        if(context instanceof LicenseSelectionListener) {
            this.listener = (LicenseSelectionListener) context;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callback.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Fragment's base implementation inflates the layout id passed to the constructor, so no
        // inflater call is needed here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            throw new IllegalStateException("inflation failed");
        }
        ListViewBinding binding = ListViewBinding.bind(view);
        Intrinsics.checkNotNullExpressionValue(binding, "bind(...)");
        setBinding(binding);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Entries must be assigned before the adapter is created, since getCount reads this list
        // as soon as the list view queries it.
        this.licenseEntries = new LibraryListProvider().getLibraries();
        getBinding().listView.setAdapter(new LicenseListAdapter());
        getBinding().listView.setOnItemClickListener((parent, view, position, id) -> {
            // Position indexes the same list the adapter shows, so the tapped row and the reported
            // license match; the row id is ignored.
            if(this.listener != null) this.listener.onLicenseSelected(this.licenseEntries.get(position));
        });
    }

    private ListViewBinding getBinding() {
        return (ListViewBinding) this.binding$delegate.getValue(this, $$delegatedProperties[0]);
    }

    private void setBinding(ListViewBinding binding) {
        this.binding$delegate.setValue(this, $$delegatedProperties[0], binding);
    }
}
