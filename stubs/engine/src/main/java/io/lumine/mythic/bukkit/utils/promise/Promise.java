// Stand-in for the utility library's promise: a result that arrives later, over a CompletableFuture. "Sync" steps
// run on the server tick thread, "Async" steps off it; closing the promise cancels it (and any task behind it).
package io.lumine.mythic.bukkit.utils.promise;

import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class Promise<V> implements Future<V>, Terminable {
    private final CompletableFuture<V> fut;
    private volatile Runnable onClose;

    private Promise(CompletableFuture<V> fut) { this.fut = fut; }

    // ---- factories ----

    public static <V> Promise<V> empty() { return new Promise<>(new CompletableFuture<>()); }

    public static <V> Promise<V> completed(V value) { return new Promise<>(CompletableFuture.completedFuture(value)); }

    public static <V> Promise<V> exceptionally(Throwable t) { return new Promise<>(CompletableFuture.failedFuture(t)); }

    /** Runs the supplier off the tick thread. */
    public static <V> Promise<V> supplyingAsync(Supplier<V> supplier) {
        Promise<V> p = empty();
        Schedulers.async().execute(() -> p.supplyFrom(supplier));
        return p;
    }

    /** Runs the supplier off the tick thread after the given number of ticks. */
    public static <V> Promise<V> supplyingDelayedAsync(Supplier<V> supplier, long delayTicks) {
        Promise<V> p = empty();
        Promise<Void> timer = Schedulers.async().runLater(() -> p.supplyFrom(supplier), delayTicks);
        p.onClose(timer::close);
        return p;
    }

    /** A promise completed with the future's outcome. */
    public static <V> Promise<V> wrapFuture(CompletionStage<V> future) {
        Promise<V> p = empty();
        future.whenComplete((v, t) -> { if (t != null) p.supplyException(unwrap(t)); else p.supply(v); });
        return p;
    }

    /** Completes when every given promise has completed (exceptionally if any failed). */
    public static Promise<Void> allOf(Promise<?>... promises) {
        CompletableFuture<?>[] fs = new CompletableFuture<?>[promises.length];
        for (int i = 0; i < promises.length; i++) fs[i] = promises[i].fut;
        return new Promise<>(CompletableFuture.allOf(fs));
    }

    private void supplyFrom(Supplier<V> supplier) {
        if (fut.isDone()) return;
        try { fut.complete(supplier.get()); } catch (Throwable t) { fut.completeExceptionally(t); }
    }

    private static Throwable unwrap(Throwable t) {
        return t instanceof CompletionException && t.getCause() != null ? t.getCause() : t;
    }

    // ---- completing and waiting ----

    public boolean supply(V value) { return fut.complete(value); }
    public boolean supplyException(Throwable t) { return fut.completeExceptionally(t); }
    public V join() { return fut.join(); }
    @Override public V get() throws InterruptedException, ExecutionException { return fut.get(); }
    @Override public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException { return fut.get(timeout, unit); }
    @Override public boolean isDone() { return fut.isDone(); }
    @Override public boolean isCancelled() { return fut.isCancelled(); }
    @Override public boolean cancel(boolean mayInterrupt) { return fut.cancel(mayInterrupt); }

    /** A future completing with this promise's outcome. */
    public CompletableFuture<V> toCompletableFuture() { return fut.copy(); }

    // ---- chaining on the tick thread (Sync) or off it (Async) ----

    private static Executor sync() { return Schedulers.sync(); }
    private static Executor async() { return Schedulers.async(); }

    public <U> Promise<U> thenApplySync(Function<? super V, ? extends U> fn) { return new Promise<>(fut.thenApplyAsync(fn, sync())); }
    public <U> Promise<U> thenApplyAsync(Function<? super V, ? extends U> fn) { return new Promise<>(fut.thenApplyAsync(fn, async())); }

    public Promise<Void> thenAcceptSync(Consumer<? super V> fn) { return new Promise<>(fut.thenAcceptAsync(fn, sync())); }
    public Promise<Void> thenAcceptAsync(Consumer<? super V> fn) { return new Promise<>(fut.thenAcceptAsync(fn, async())); }

    public <U> Promise<U> thenComposeSync(Function<? super V, ? extends Promise<U>> fn) { return compose(fn, sync()); }
    public <U> Promise<U> thenComposeAsync(Function<? super V, ? extends Promise<U>> fn) { return compose(fn, async()); }

    private <U> Promise<U> compose(Function<? super V, ? extends Promise<U>> fn, Executor e) {
        return new Promise<>(fut.thenComposeAsync(v -> { Promise<U> next = fn.apply(v); return next.fut; }, e));
    }

    /** On failure, replaces the error with fn's value (computed on the tick thread); a success value passes through.
     *  The result type is the handler's, as the plug-in chains this after steps whose type is not pinned down. */
    public <U> Promise<U> exceptionallySync(Function<Throwable, ? extends U> fn) { return recover(fn, sync()); }
    public <U> Promise<U> exceptionallyAsync(Function<Throwable, ? extends U> fn) { return recover(fn, async()); }

    @SuppressWarnings("unchecked")
    private <U> Promise<U> recover(Function<Throwable, ? extends U> fn, Executor e) {
        return new Promise<>(fut.handleAsync((v, t) -> t == null ? (U) v : fn.apply(unwrap(t)), e));
    }

    /** Runs the action with the value or the error, on whichever thread completes this. */
    public Promise<V> whenComplete(BiConsumer<? super V, ? super Throwable> action) {
        return new Promise<>(fut.whenComplete((v, t) -> action.accept(v, t == null ? null : unwrap(t))));
    }

    // ---- terminable ----

    /** An action run when the promise is closed (e.g. cancelling the task that would complete it). */
    public void onClose(Runnable action) { this.onClose = action; }

    /** Cancels the promise and whatever was going to complete it. */
    @Override public void close() {
        Runnable r = onClose;
        if (r != null) r.run();
        fut.cancel(false);
    }

    @Override public boolean isClosed() { return fut.isDone(); }
}
