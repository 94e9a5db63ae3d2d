/*
 * Dialog that lets the user pick one security from a list passed in through its arguments,
 * filtering the list by prefix as the user types. newInstance puts the list in the Bundle, and
 * init reads it once the view exists, wires the listeners and builds the recycler. Each text
 * change rebuilds the adapter over the matching entries. Tapping a row reports the choice through
 * SecuritySelectCallback and dismisses the dialog. The callback must be set before any tap or
 * dismissal, because onClick, onDismiss and the row handler call it directly.
 */
package th.ai.norlenia.mainpage.profitLossReport;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;
import com.ai.market_anyware.ksec.databinding.ProfillossPerformanceSecuritySelectedBinding;
import com.ai.market_anyware.ksec.databinding.RowPerformanceSecurityBinding;

import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.util.SimpleDividerItemDecoration;

public class PerformanceSecuritySelected extends DialogFragment
        implements View.OnClickListener, TextWatcher {

    public interface SecuritySelectCallback{
        void onSelected(String  security);
        void onBackPress();
    }

    /**
     * Replaced by a new instance each time the filter runs.
     */
    ListRecyclerAdapter adapter;
    /**
     * Reused for every filter result. It is cleared on each text change, and the current adapter
     * holds this same list.
     */
    List<String> returnList = new ArrayList<>();
    /**
     * The full, unfiltered list read from the arguments; filtering always starts from it.
     */
    List<String> securityList = new ArrayList<>();
    private static String SECURITY_LIST = "SECURITY_LIST";
    private ProfillossPerformanceSecuritySelectedBinding binding;

    private SecuritySelectCallback selectCallback;

    public PerformanceSecuritySelected() {
        // Required empty public constructor
    }

    /**
     * The list is cast to ArrayList for the Bundle, so callers must pass an ArrayList or the cast
     * throws.
     */
    public static PerformanceSecuritySelected newInstance(List<String> security) {

        PerformanceSecuritySelected myFr = new PerformanceSecuritySelected();

        Bundle args = new Bundle();
        args.putStringArrayList(SECURITY_LIST, (ArrayList<String>) security);

        myFr.setArguments(args);

        return myFr;
    }


    @Override
    public void onClick(View view) {
        // Back reports onBackPress and then dismisses; dismissal runs onDismiss, which reports
        // onBackPress again. Clear sets empty text, which triggers afterTextChanged and restores
        // the full list, since every entry starts with "".
        switch (view.getId()){
            case R.id.menuBack:
                selectCallback.onBackPress();
                this.dismiss();
                break;
            case R.id.menuClear:
                binding.searchEditText.setText("");
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        selectCallback.onBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NO_TITLE;
        setStyle(style, R.style.AppThemeDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ProfillossPerformanceSecuritySelectedBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    /**
     * Arguments must exist, so the dialog has to come from newInstance. The list is read before
     * the recycler is built because the recycler shows it.
     */
    protected void init(){
        securityList = getArguments().getStringArrayList(SECURITY_LIST);
        initColor();
        initListener();
        initListRecycler(securityList);
    }

    private void initColor() {
        changeImageButtonColor(binding.menuClear,
                R.color.defult_high_key_text);
    }

    /**
     * Each call sets up a one-column grid with a fresh adapter over the given list and adds a
     * divider decoration.
     */
    private void initListRecycler(List<String> securityList){

        adapter = new ListRecyclerAdapter(R.layout.row_performance_security, securityList);

        binding.listRecycler.setNestedScrollingEnabled(false);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        binding.listRecycler.setLayoutManager(mLayoutManager);
        binding.listRecycler.setAdapter(adapter);
        RecyclerView.ItemDecoration itemDecoration = new SimpleDividerItemDecoration();
        binding.listRecycler.addItemDecoration(itemDecoration);
    }

    private void initListener(){
        binding.searchEditText.addTextChangedListener(this);
        binding.menuBack.setOnClickListener(this);
        binding.menuClear.setOnClickListener(this);

        // On a press outside the focused search field, clears focus and hides the keyboard.
        // Returning false lets the touch continue to the views underneath.
        binding.touchInterceptor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && binding.searchEditText.isFocused()){
                    Rect rect = new Rect();
                    binding.searchEditText.getGlobalVisibleRect(rect);
                    if (!rect.contains((int)event.getRawX(), (int)event.getRawY())){
                        binding.searchEditText.clearFocus();

                        // hide keyboard
                        ((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Case-insensitive prefix match: from ["PTT","PTTEP","AOT"], typing "pt" leaves
     * ["PTT","PTTEP"]. If the list is null, the results are cleared and the recycler is left as it
     * was.
     */
    @Override
    public void afterTextChanged(Editable s) {
        returnList.clear();
        if(securityList == null ){
            return;
        }
        for (int i = 0; i < securityList.size(); i++) {
            if (securityList.get(i).toLowerCase().startsWith(s.toString().toLowerCase())) {
                returnList.add(securityList.get(i));
            }
        }
        initListRecycler(returnList);
        return;
    }

    /**
     * Replaces the button's icon with a copy tinted by Helper.getColorDrawable in the resolved
     * color.
     */
    protected void changeImageButtonColor(ImageButton btn, int colorId){
        btn.setImageDrawable( Helper.getColorDrawable( btn.getDrawable() , getResources().getColor( colorId ) ) );
    }

    public SecuritySelectCallback getSelectCallback() {
        return selectCallback;
    }

    public void setSelectCallback(SecuritySelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    /**
     * Keeps the list it is given, or an empty list when given null. One listener serves all rows
     * and identifies the tapped row by its view tag.
     */
    class ListRecyclerAdapter extends RecyclerView.Adapter<ListRecyclerAdapter.ViewHolder>
            implements View.OnClickListener  {

        private int viewId ;
        List<String> list = new ArrayList<>();

        public ListRecyclerAdapter(int viewId, List<String> list){
            super();
            this.viewId = viewId;
            if(list != null){
                this.list = list;
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public RowPerformanceSecurityBinding binding;

            public ViewHolder(RowPerformanceSecurityBinding binding) {
                super(binding.getRoot());
                this.binding =  binding;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RowPerformanceSecurityBinding itemBinding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    viewId, parent, false);

            return new ViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

            holder.binding.securityName.setText(list.get(position));

            // The tag carries the security text, so the shared click handler knows which row was
            // tapped.
            holder.binding.getRoot().setTag(list.get(position));
            holder.binding.getRoot().setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Reports the tapped row's security and then closes the dialog.
         */
        @Override
        public void onClick(View view) {
            String security = view.getTag().toString();
            selectCallback.onSelected(security);
            dismiss();
        }
    }

}
