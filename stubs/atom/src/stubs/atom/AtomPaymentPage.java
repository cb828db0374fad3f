// Stand-in for the Atom payment gateway's own payment page, a billing service that can't be had
// here. It answers every payment as not paid (failure code "F"); only a test may give it another
// answer, through setAnswer.
package stubs.atom;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class AtomPaymentPage {
    /** How the page answers one payment request: the result keys and values, in order. */
    public interface Answer {
        Map<String, String> pay(Map<String, String> request);
    }

    /** The page's answer here: nothing is paid. */
    public static final Answer UNPAID = request -> result(request, "F");

    private static final AtomicLong NEXT_TRANSACTION = new AtomicLong(880000001L);
    private static volatile Answer answer = UNPAID;

    private AtomPaymentPage() {
    }

    /** Replaces the answer (null brings back UNPAID). */
    public static void setAnswer(Answer newAnswer) {
        answer = newAnswer == null ? UNPAID : newAnswer;
    }

    /** Takes the payment request (merchant, mer_txn, amt, udf1..udf4) and gives the gateway's result. */
    public static Map<String, String> pay(Map<String, String> request) {
        return answer.pay(request);
    }

    /** The gateway's result for a request, with the given status code (f_code). */
    public static Map<String, String> result(Map<String, String> request, String code) {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("mmp_txn", String.valueOf(NEXT_TRANSACTION.getAndIncrement()));
        out.put("mer_txn", request.get("mer_txn"));
        out.put("amt", request.get("amt"));
        out.put("date", new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US).format(new Date()));
        out.put("bank_txn", "F".equals(code) ? "" : "B" + out.get("mmp_txn"));
        out.put("f_code", code);
        out.put("discriminator", "NB");
        out.put("udf1", request.get("udf1"));
        out.put("udf2", request.get("udf2"));
        out.put("udf4", request.get("udf4"));
        return out;
    }
}
