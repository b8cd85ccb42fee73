/*
 * Lets the user pick a car model in two steps. reqCarBrand fetches a brand map keyed by capital
 * letters and turns it into SortModel rows plus CarBrand entries in the shared brands list. It
 * sorts the rows with pinyinComparator and shows them in sortListView, and the SideBar jumps that
 * list to the first row of a touched letter. Tapping a brand looks up the CarBrand at that
 * position and calls reqCarModel, which fills model_list and slides it in. Tapping a model saves
 * it in CustomerManager, returns it under the "carmodel" extra with RESULT_OK and finishes.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.CarBrand;
import cn.melbezo.pinche.beans.CarModel;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiArrayRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.view.PinyinSort.CharacterParser;
import cn.melbezo.pinche.view.PinyinSort.PinyinComparator;
import cn.melbezo.pinche.view.PinyinSort.SortAdapter;
import cn.melbezo.pinche.view.PinyinSort.SortModel;
import cn.melbezo.pinche.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarTypeSelectActivity extends BaseActivity implements
		View.OnClickListener {

	private SideBar sideBar;
	/**
	 * Passed to the side bar in initView, which receives it through setTextView.
	 */
	private TextView dialog;
	/**
	 * Null until the brand request succeeds, which is why the letter listener checks it before
	 * asking for a position.
	 */
	private SortAdapter adapter;

	private ListView sortListView;

	private CharacterParser characterParser;

	private PinyinComparator pinyinComparator;

	/**
	 * Entries are appended in brandMap key order, "A" to "Z", then array order. Nothing in this
	 * class clears the list, so every successful parse adds to it.
	 */
	ArrayList<CarBrand> brands=new ArrayList<CarBrand>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_car_type_select);
		getTextTitle().setText("车型选择");
		reqCarBrand();
	}

	@Override
	protected void initView() {
		super.initView();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// -1 means no entry has this letter, or no brands have loaded yet, so the list is
				// not scrolled.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(itemClickListener);

	}

	/**
	 * Walks the same brandMap layout as reqCarBrand. Each row's sort letter is the first letter of
	 * the name's pinyin, or "#" when that is not A-Z; e.g. a name whose pinyin starts with "b"
	 * gets "B". It also appends a CarBrand per entry to brands. Any JSON or pinyin error stops the
	 * walk, and the rows built so far are returned.
	 */
	private List<SortModel> filledData(JSONObject jo) {
		ArrayList<SortModel> sorts = new ArrayList<SortModel>();
		try {
			JSONObject brandMap = jo.getJSONObject("brandMap");
			// brands are grouped by their initial letter A-Z
			for (int s = 97; s < 123; s++) {
				// 97 to 122 are 'a' to 'z', so keys are looked up as "A" to "Z"; any other key,
				// such as "#", is never read.
				String letter = String.valueOf((char) s).toUpperCase();
				if (brandMap.has(letter)) {
					JSONArray jsonArray = brandMap.getJSONArray(letter);
					for (int i = 0; i < jsonArray.length(); i++) {
						SortModel sortModel = new SortModel();

						String name = jsonArray.getJSONObject(i).getString(
								"name");

						String pinyin = CharacterParser.getInstance()
								.getSelling(name);
						String sortString = pinyin.substring(0, 1)
								.toUpperCase();
						sortModel.setName(name);
						if (sortString.matches("[A-Z]")) {
							sortModel.setSortLetters(sortString.toUpperCase());
						} else {
							sortModel.setSortLetters("#");
						}
						sorts.add(sortModel);

						CarBrand brand=new CarBrand();
						brand.id=jsonArray.getJSONObject(i).getString("id");
						brand.name=name;
						brands.add(brand);

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sorts;
	}

	/**
	 * Uses the tapped row's position as an index into brands. The model list slides out of view to
	 * the right now, and back in when reqCarModel succeeds.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			reqCarModel(brands.get(position).id);
			ListView listView = (ListView) findViewById(R.id.model_list);
			view.setSelected(true);
			listView.startAnimation(getHideAnima());
		}
	};

	/**
	 * Shows the waiting indicator and enqueues the brand request. On success the response's text
	 * is parsed as JSON. Unlike filledData, each row's sort letter is simply the brandMap key it
	 * came from. The waiting indicator is hidden on success, on parse failure and on request
	 * error.
	 */
	private void reqCarBrand() {
		showWaiting();

		ApiRequest apiRequest = RequestFactory.createCarBrandRequest();
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {

			@Override
			public void onRequestSuccess(Object t) {
				hideWaiting();
				List sorts = new ArrayList<SortModel>();
				try {
					JSONObject brandMap = new JSONObject(t.toString())
							.getJSONObject("brandMap");
					for (int s = 97; s < 123; s++) {
						String letter = String.valueOf((char) s).toUpperCase();
						if (brandMap.has(letter)) {
							JSONArray jsonArray = brandMap.getJSONArray(letter);
							for (int i = 0; i < jsonArray.length(); i++) {
								SortModel sortModel = new SortModel();

								String name = jsonArray.getJSONObject(i)
										.getString("name");

								sortModel.setName(name);
								sortModel.setSortLetters(letter);
								sorts.add(sortModel);
								CarBrand brand=new CarBrand();
								brand.id=jsonArray.getJSONObject(i).getString("id");
								brand.name=name;
								brands.add(brand);

							}
						}
					}
					// Rows are sorted before they reach the new adapter. On a parse error this
					// point is never reached, so no rows are shown, though brands may already hold
					// entries.
					Collections.sort(sorts, pinyinComparator);
					adapter = new SortAdapter(getActivity());
					adapter.setList(sorts);
					sortListView.setAdapter(adapter);
					sortListView.setOnItemClickListener(itemClickListener);

				} catch (Exception e) {
					e.printStackTrace();
					hideWaiting();
				}

			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();

			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}


	/**
	 * Converts each returned CarModel into a row that carries its name and id. The sort letter is
	 * the uppercased first pinyin letter, with no "#" fallback. Each call gives model_list a new
	 * adapter, with pinyin headers hidden, and a new click listener, so only the latest brand's
	 * models can be chosen.
	 */
	private void reqCarModel(String brandId) {
		showWaiting();

		final ApiArrayRequest<CarModel> apiRequest = RequestFactory.createCarModelRequest(brandId);
		apiRequest.setListener(new ApiRequest.ApiRequestListener<ArrayList<CarModel>>() {

			@Override
			public void onRequestSuccess(ArrayList<CarModel> t) {
				hideWaiting();

				final List sorts = new ArrayList<SortModel>();
				for (int i = 0; i < t.size(); i++) {
					SortModel sortModel = new SortModel();
					sortModel.setName(t.get(i).name);
					sortModel.setCarId(t.get(i).id);

					String pinyin = CharacterParser.getInstance().getSelling(
							t.get(i).name);
					String sortString = pinyin.substring(0, 1).toUpperCase();
					sortModel.setSortLetters(sortString);
					sorts.add(sortModel);

				}
				SortAdapter adapter = new SortAdapter(getActivity());
				adapter.setShowPinYin(false);
				adapter.setList(sorts);
				ListView listView = (ListView) findViewById(R.id.model_list);
				listView.setAdapter(adapter);
				listView.startAnimation(getShowAnima());
				listView.setVisibility(View.VISIBLE);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Reads from the sorts list captured for this response, so the row
						// position maps to this brand's models.
						SortModel sortModel = (SortModel) sorts.get(position);

						CarModel carModel = new CarModel();
						carModel.name = sortModel.getName();
						carModel.id = sortModel.getCarId();
						// Stored in CustomerManager as well as returned, so later screens can read
						// the choice without this result.
						CustomerManager.instance().setCarModel(carModel);

						Intent intent = new Intent();
						intent.putExtra("carmodel", carModel);
						setResult(RESULT_OK, intent);

						finish();

					}
				});

			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();

			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}

	/**
	 * Moves the view from one full width to the right back to its own place over 300 ms, so it
	 * slides in from the right edge.
	 */
	private Animation getShowAnima() {

		TranslateAnimation showAnimation = new TranslateAnimation(

		Animation.RELATIVE_TO_SELF, 1.0f,

		Animation.RELATIVE_TO_SELF, 0.0f,

		Animation.RELATIVE_TO_SELF, 0,

		Animation.RELATIVE_TO_SELF, 0);

		showAnimation.setDuration(300);

		return showAnimation;

	}

	/**
	 * The reverse of getShowAnima: over 300 ms the view moves from its place to one full width to
	 * the right.
	 */
	private Animation getHideAnima() {
		TranslateAnimation hideAnimation = new TranslateAnimation(

		Animation.RELATIVE_TO_SELF, 0,

		Animation.RELATIVE_TO_SELF, 1.0f,

		Animation.RELATIVE_TO_SELF, 0,

		Animation.RELATIVE_TO_SELF, 0);

		hideAnimation.setDuration(300);
		return hideAnimation;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
