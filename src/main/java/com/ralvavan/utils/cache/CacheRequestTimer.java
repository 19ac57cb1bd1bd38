package com.ralvavan.utils.cache;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Gestion des accès de manière centralisée<br>
 * Par défaut le temps de timeout d'une requête est de 10 min.
 * 
 */
public class CacheRequestTimer<K> {
	
	/**
	 * Identity is the wrapped value only, so two entries for equal values match regardless of
	 * access time.
	 */
	class CacheRequestObject{
		private final K _value;
		long _lastAccessed = System.currentTimeMillis();
		
		CacheRequestObject(K value){
			_value = value;
		}
		
		@Override
		public boolean equals(Object o) {
			return o != null && o instanceof CacheRequestTimer.CacheRequestObject && _value.equals(((CacheRequestObject)o)._value);
		}
		
		@Override
		public int hashCode() {
			return _value.hashCode();
		}
	}
	private static final long KIOSK_KIT_CACHE_REQUEST_DEFAULT_TTL = 600000; //  10 min in milliseconds
	
	private long _ttl;
	private final CopyOnWriteArraySet<CacheRequestObject> _cacheRequestTimer;

	/**
	 * Constructeur de la classe CacheRequestTimer<br>
	 * Le timeout d'une requête est de {@link #KIOSK_KIT_CACHE_REQUEST_DEFAULT_TTL}
	 */
	public CacheRequestTimer() {
		// A negative ttl selects the 10 minute default in getTimeToLive().
		this(-1);
	}
	
	/**
	 * Constructeur de la classe CacheRequestTimer
	 * 
	 * @param ttl Le temps en millisecondes au bout duquel une requête est périmée<br>
	 * Note : Cette valeur ne fait que préciser le temps au dela duquel on ne peut pas faire une requête. Il n'y a pas de méchanisme de purge.<br>
	 * Ainsi si le temps est inférieure au temps écoulé depuis la dernière requête, la prochaine requête sera faite même si le temps par défaut voudrait le contraire.
	 */
	public CacheRequestTimer(long ttl) {
		this._ttl = ttl;
		_cacheRequestTimer = new CopyOnWriteArraySet<CacheRequestObject>();
	}
	
	/**
	 * Fonction supprimant tous les caches requête déjà faites.
	 */
	public void clear() {
		synchronized (this) {
			_cacheRequestTimer.clear();
		}
	}

	/**
	 * Fonction indiquant si le temps de la dernière requête est encore valide par rapport au timeout
	 * 
	 * @param value Une valeur non {@code null}.
	 */
	public boolean isUpToDate(K value) {
		// Linear scan over the set; the value must be non-null because equals is called on stored
		// values with it.
		synchronized (this) {
			CacheRequestObject cacheRequestObject = null;
			for(CacheRequestObject ro : _cacheRequestTimer){
				if(ro._value.equals(value)){
					cacheRequestObject = ro;
					break;
				}
			}
			// Up to date means strictly less than lastAccessed plus the ttl; a value never added
			// is never up to date.
			return cacheRequestObject != null && System.currentTimeMillis() < cacheRequestObject._lastAccessed + getTimeToLive();
		}
	}

	/**
	 * Fonction qui ajoute une valeur dans la liste des valeurs timer<br>
	 * Cette fonction met à jour le temps de dernière requête d'un item.
	 * 
	 * @param value Une valeur non {@code null}.
	 */
	public void add(K value) {
		synchronized (this) {
			CacheRequestObject out = null;
			Iterator<CacheRequestObject> it = _cacheRequestTimer.iterator();
			CacheRequestObject requestObject = new CacheRequestObject(value);
			while(it.hasNext()){
				CacheRequestObject m = it.next();
				// Existing entries only get their timestamp refreshed, since the set would reject
				// an equal object anyway.
				if(m.equals(requestObject)){
					out = m;
					break;
				}
			}
			if(out != null){
				out._lastAccessed = System.currentTimeMillis();
			} else {
				_cacheRequestTimer.add(new CacheRequestObject(value));
			}
		}
	}	
	
	/**
	 * Permet de supprimer le cache d'une requête concaténées particulière
	 * 
	 * @param value - l'objet correspondant
	 */
	public void remove(K value){
		synchronized (this) {
			// Works because equals and hashCode compare only the wrapped value.
			_cacheRequestTimer.remove(new CacheRequestObject(value));
		}
	}
	
	private long getTimeToLive(){
		// Zero is a valid ttl and makes every value stale immediately.
		return _ttl < 0 ? KIOSK_KIT_CACHE_REQUEST_DEFAULT_TTL : _ttl;
	}
}
