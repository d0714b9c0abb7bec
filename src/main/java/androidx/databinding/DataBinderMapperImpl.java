package androidx.databinding;

/** The app's merged data-binding mapper, which DataBindingUtil creates by this name. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new net.melvivio.droidx3.DataBinderMapperImpl());
  }
}
