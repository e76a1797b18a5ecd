package androidx.databinding;

/**
 * The app's binder mapper, which Android's build generates per app and DataBindingUtil creates by
 * this name: it merges the app's own mapper (com.renvivel.ycf.DataBinderMapperImpl) with the
 * mappers that one depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.renvivel.ycf.DataBinderMapperImpl());
    }
}
