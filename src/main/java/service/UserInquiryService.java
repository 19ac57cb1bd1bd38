package service;

import java.util.HashMap;
import java.util.List;

import jp.co.valvilio.magazine.model.db.UserInquiry;
import jp.co.valvilio.magazine.provider.api.DoorbellApi;
import jp.co.valvilio.magazine.provider.db.UserInquiryDbProvider;
import jp.co.valvilio.magazine.util.AppLogger;
import retrofit.RetrofitError;

/**
 * Sends the users' inquiries to the feedback service (DoorbellApi). An inquiry is stored first,
 * so that one which cannot be sent now is sent later: UserInquiryReceiver, which AlarmScheduler
 * wakes every fifteen minutes, calls fetchInquiries while the network is up. A stored inquiry is
 * deleted once the service has accepted it.
 */
public class UserInquiryService {

    private static UserInquiryService instance;

    public static synchronized UserInquiryService getInstance() {
        if (instance == null) {
            instance = new UserInquiryService();
        }
        return instance;
    }

    /**
     * Stores the inquiry and sends it at once with the others waiting. Blocks on the database:
     * call it off the main thread.
     */
    public void sendInquiry(String text, String categoryKey) {
        UserInquiryDbProvider provider = new UserInquiryDbProvider();
        try {
            provider.saveInquiry(new UserInquiry(categoryKey, text, System.currentTimeMillis()));
        } finally {
            provider.close();
        }
        fetchInquiries(1);
    }

    /**
     * Sends up to maxCount stored inquiries, the oldest first.
     */
    public void fetchInquiries(int maxCount) {
        UserInquiryDbProvider provider = new UserInquiryDbProvider();
        try {
            List<UserInquiry> inquiries = provider.getAllInquiries();
            for (int i = 0; i < inquiries.size() && i < maxCount; i++) {
                send(inquiries.get(i));
            }
        } finally {
            provider.close();
        }
    }

    private void send(UserInquiry inquiry) {
        final long id = inquiry.getId();
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("message", inquiry.getMessage());
        arguments.put("category", inquiry.getCategory());
        DoorbellApi.obtain().sendInquiry2(arguments, new DoorbellApi.ResultCallback2<String>() {
            @Override
            public void onSuccess() {
                UserInquiryDbProvider provider = new UserInquiryDbProvider();
                try {
                    provider.deleteInquiry(id);
                } finally {
                    provider.close();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                AppLogger.instance.logErrorWithException("failed to send user inquiry " + id, error);
            }
        });
    }
}
