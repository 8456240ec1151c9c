/*
 * Shows one category's templates as a list of cover images loaded from the photo API. newInstance
 * stores the category id and the tab position in the arguments. initView attaches an adapter over
 * mList, then posts the id asynchronously. On OkHttp's background thread the answer is
 * Base64-decoded and parsed with Gson, and on the UI thread the templates are appended and the
 * list is refreshed. Tapping a cover adds a detail fragment over the activity's content, passing
 * the tab position, the item position and the template, and puts it on the back stack.
 */
package com.evletor.sdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evletor.sdk.R;
import com.evletor.sdk.base.MeijConfig;
import com.evletor.sdk.entity.NetResponse;
import com.evletor.sdk.entity.TemplateModel;
import com.evletor.sdk.util.MBase64;
import com.evletor.sdk.util.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 模板列表: one category's templates from the server; a tap opens the template's detail over the
 * screen.
 */
public class TemplateFragment extends BaseFragment {
    /**
     * Backs the adapter. It is appended to only on the UI thread, inside the response callback,
     * and is never cleared here.
     */
    private final List<TemplateModel> mList = new ArrayList<>();
    private RecyclerView mRecyclerView;

    public static TemplateFragment newInstance(int id, int position) {
        TemplateFragment fragment = new TemplateFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.meij_fragment_template;
    }

    @Override
    public void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rv_template);
        mRecyclerView.setAdapter(new TemplateAdapter());
        // The category id is sent as form field typeId; "position" is used only when opening the
        // detail screen.
        Request request = new Request.Builder()
                .url(MeijConfig.BASE_URL + "app/bgimg/u/matList")
                .post(new FormBody.Builder().add("typeId", String.valueOf(requireArguments().getInt("id"))).build())
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is Base64 text. A failed decode, or a fragment no longer attached to an
                // activity, drops the answer without any message.
                byte[] json = MBase64.decode(response.body().string());
                if (json == null || getActivity() == null) return;
                NetResponse<List<TemplateModel>> result = new Gson().fromJson(new String(json, StandardCharsets.UTF_8),
                        new TypeToken<NetResponse<List<TemplateModel>>>() {}.getType());
                // Status code 1 marks success; any other code, or missing data, leaves the list
                // unchanged.
                if (result != null && result.getStatusCode() == 1 && result.getData() != null) {
                    getActivity().runOnUiThread(() -> {
                        mList.addAll(result.getData());
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    });
                }
            }
        });
    }

    private class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView cover = new ImageView(parent.getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setPadding(4, 4, 4, 4);
            // Each cell is a bare ImageView 150 dp tall, built in code rather than inflated from a
            // layout.
            cover.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(150)));
            return new RecyclerView.ViewHolder(cover) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Glide.with(TemplateFragment.this).load(mList.get(position).getCoverHd()).into((ImageView) holder.itemView);
            // The adapter position is read when the tap happens, so the template passed on matches
            // the row as it is at that moment.
            holder.itemView.setOnClickListener(v -> requireActivity().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, TemplateDetailFragment.Companion.newInstance(
                            requireArguments().getInt("position"), holder.getAdapterPosition(), mList.get(holder.getAdapterPosition())))
                    .addToBackStack(null)
                    .commit());
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
}
