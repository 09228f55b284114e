/*
 * Wraps an EditText's text changes in an RxJava Observable. Each subscription registers its own
 * TextWatcher, emits after every change, and removes that watcher when disposed. The current text
 * can also be emitted once, right after subscribing.
 */
package widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposables;

public class TextWatcherObservables {

    public static Observable<CharSequence> observeText(final EditText view, final boolean initialValue) {
        return Observable.create(new ObservableOnSubscribe<CharSequence>() {
            @Override
            public void subscribe(final ObservableEmitter<CharSequence> emitter) throws Exception {
                TextWatcher watcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only afterTextChanged emits, so each edit yields one item: the Editable
                        // after the change.
                        emitter.onNext(s);
                    }
                };

                view.addTextChangedListener(watcher);

                // The disposable is set before the initial emission, so a subscriber that disposes
                // from inside onNext still gets the watcher removed.
                emitter.setDisposable(Disposables.fromAction(() -> removeWatcher(view, watcher)));

                // Emit initial value.
                if (view.getText() != null && initialValue) {
                    emitter.onNext(view.getText());
                }

            }

        });
    }

    private static void removeWatcher(final EditText view, final TextWatcher watcher) throws Exception {
        view.removeTextChangedListener(watcher);
    }

}
