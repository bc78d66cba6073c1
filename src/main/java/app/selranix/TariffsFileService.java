/*
 * One call, in Kotlin's continuation-passing form, for the fixed relative path
 * speedtest/misc_vfst_tariffs.txt.
 */
package app.selranix;

public interface TariffsFileService {

    @mb.f_2("speedtest/misc_vfst_tariffs.txt")
    Object fetchTariffs(kotlin.coroutines.Continuation continuation);
}
