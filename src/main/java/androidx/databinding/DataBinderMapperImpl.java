package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates at start: what the data-binding compiler makes for the
 * app, here written by hand since only its runtime is at hand. It hands each layout to the app's
 * own mapper, which also brings in the mappers of the libraries it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.ai.market_anyware.ksec.DataBinderMapperImpl());
  }
}
